/*
 * Shows a long toast reading "Alarm received!" whenever this receiver gets a broadcast; the
 * notification fields are declared but onReceive does not touch them.
 */
package com.brivenor.enjoysnmoritz;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver
{
    private static final int MY_NOTIFICATION_ID=1;
    Notification myNotification;
    NotificationManager notificationManager;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        Toast.makeText(context,"Alarm received!",Toast.LENGTH_LONG).show();
    }

}
