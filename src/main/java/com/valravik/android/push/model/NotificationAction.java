package com.valravik.android.push.model;

/**
 * One action button of a push notification. type and info have the meaning of the notification's
 * own click type and info ('d' deeplink, 'w' web page, 's' share, 'c' dismiss, else open the app).
 */
public class NotificationAction {
    public String type;
    public String info;
    public String title;
}
