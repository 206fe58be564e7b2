/*
 * Robolectric test checking that a broadcast addressed to AlarmReceiver ends in a toast reading
 * "Alarm received!".
 */
package com.brivenor.enjoysnmoritz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void alarmBroadcastShowsToast() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        // The broadcast is delivered through the main looper, so its queue is drained before the
        // toast is read; without this the receiver would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alarm received!", ShadowToast.getTextOfLatestToast());
    }
}
