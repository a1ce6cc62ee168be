/*
 * Handles taps on push notifications and their buttons. It reports a "clicked" event when mid and
 * cid extras exist, then dismisses the notification named by the pnid extra. Finally it dispatches
 * on the first letter of a_type: 'c' does nothing more, 'd' passes a_info to AsciiEncoder.handle,
 * 'w' opens a_info as a web address, 's' shares it as plain text, and anything else launches the
 * app. With no a_type extra at all, nothing is dispatched.
 */
package com.valravik.android.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valravik.android.inapp.action.AsciiEncoder;

public class PyzePushTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        assert intent != null;

        int notificationID = 0;

        if (intent.hasExtra("mid") && intent.hasExtra("cid")) {
            PushNotifier.trackPushEvent(intent.getStringExtra("mid"), intent.getStringExtra("cid"), "clicked");
        } else {
            Log.d("Pyze", "mid or cid is null/empty");
        }

        // A missing pnid yields 0, so cancel is called with ID 0.
        notificationID = intent.getIntExtra("pnid", 0);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);

        if (intent.hasExtra("a_type")) {
            String a_type = intent.getStringExtra("a_type");
            // A null or empty type becomes '\0', which falls to the default case and launches the
            // app.
            char type = (a_type == null || a_type.length() <= 0) ? '\0' : a_type.charAt(0);

            switch (type) {

                case 'c':
                    break;

                case 'd':

                    AsciiEncoder.handle(context, intent.getStringExtra("a_info"));
                    break;

                case 'w':
                    openUrl(context, intent.getStringExtra("a_info"));
                    break;


                case 's':
                    shareText(context, intent.getStringExtra("a_info"));
                    break;

                default:
                    launchApp(context);
            }

        }


    }

    /**
     * Uses the package's own launcher intent, so the app opens at its main entry activity.
     */
    private void launchApp(Context context) {

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // a receiver has no task of its own: the activity starts in a new one
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    private void openUrl(Context context, String url) {
        if (url == null) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Uri webURI = Uri.parse(url);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webURI);
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(webIntent);
    }

    private void shareText(Context context, String text) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendIntent);
    }
}
