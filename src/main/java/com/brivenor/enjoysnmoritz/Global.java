/*
 * Holds app-wide static values: the app id and push endpoint used by the settings screen's
 * registration request, a menu list, and notification constants.
 */
package com.brivenor.enjoysnmoritz;

import java.util.List;

public class Global {

    static String idApp="YOUR_SENDER_ID";
    static List<Menu> menuList;

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String PUSH_NOTIFICATION = "pushNotification";

    /*
    Push
     */
    public static String urlRegistrationPush="http://push.studio.example/clients/api";
}
