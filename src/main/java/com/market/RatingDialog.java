/*
 * Lets the user rate a business. showRatingDialog reads any earlier score from the local
 * tbl_rating table to preset the bar, shows the business icon, and replaces the positive button's
 * handling. On confirm, a worker thread sends the rating to ServerApi, stores the score locally,
 * copies the returned status into the caller's RatingBar, and messages RatingHandler, which
 * dismisses the dialog or shows an error toast on the main thread.
 */
package com.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;

import com.paptap.pt318311.R;

import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.AppUtils;
import devTools.ServerApi;

import java.io.IOException;
import java.lang.ref.WeakReference;

import ui.objects.RoundedImageView;

public class RatingDialog {

    private Activity activity;
    private ImageManager imageLoader;
    private DatabaseHelper database = null;
    private AlertDialog ratingDialog = null;
    private RatingBar ratingBar = null;
    private String errorMessage;

    public RatingDialog(Activity activity) {
        this.activity = activity;
    }

    public void showRatingDialog(final String bizId, final String bizImage, final RatingBar bizRating) {
        database = new DatabaseHelper(activity);
        imageLoader = new ImageManager(activity);
        float previousRate = 0;
        // bizId is escaped as an SQL string literal, and the stored score is read only when a row
        // exists, so a business never rated starts at 0.
        final Cursor ratingData = database.selectQuery(String.format("SELECT * FROM tbl_rating where rate_biz_id=%s", DatabaseUtils.sqlEscapeString(bizId)));
        if (ratingData.getCount() > 0)
            previousRate = Float.parseFloat(ratingData.getString(ratingData.getColumnIndex("rate_score")));
        ratingData.close();

        LayoutInflater inflater = activity.getLayoutInflater();
        final View newView = inflater.inflate(R.layout.rate_form, null);
        ratingDialog = new AlertDialog.Builder(activity)
                .setPositiveButton(activity.getResources().getString(R.string.menu_label_8), null)
                .setNegativeButton(activity.getResources().getString(R.string.menu_label_60), null).create();

        ratingDialog.setView(newView, 0, 0, 0, 0);
        ratingDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The dialog is shown before getButton is called because AlertDialog creates its buttons
        // only on show. Replacing the positive listener drops the automatic dismiss, so the dialog
        // stays open until the worker finishes.
        ratingDialog.show();
        // Clearing these flags lets the dialog take focus and bring up the soft keyboard.
        ratingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        RoundedImageView icon = (RoundedImageView)newView.findViewById(R.id.rateIcon);
        String fullImage = AppUtils.chooseUrl(String.format("%s/icon/%s", AppUtils.getPreference("paptapUrl", activity), bizImage), bizImage);
        icon.setTag(fullImage);
        imageLoader.loadUrlSized(fullImage, activity, icon, 80, 80);
        ratingBar= (RatingBar)newView.findViewById(R.id.rateRating);
        ratingBar.setRating(previousRate);

        ratingDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When offline, a toast is shown and the dialog stays open.
                if (!AppUtils.isNetworkConnected(activity)) {
                    AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
                    return;
                }

                // The score is read on the UI thread before the worker starts, and the worker uses
                // this copy.
                final float rating = ratingBar.getRating();
                new Thread(new Runnable() {
                    public void run() {
                        String status = "0";
                        // If the call throws, the error toast is shown and the worker stops
                        // without caching the score, touching bizRating or dismissing the dialog.
                        try {
                            status= ServerApi.setRating(bizId, rating, activity);
                        } catch (IOException e) {
                            errorMessage = activity.getResources().getString(R.string.comunication_error);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        // REPLACE INTO keeps a single row per business, so the next
                        // showRatingDialog presets the bar to this score.
                        database.executeQuery(String.format("REPLACE INTO tbl_rating (rate_biz_id, rate_score) VALUES (%s, %s)",DatabaseUtils.sqlEscapeString(bizId), rating));
                        if(bizRating!=null)
                            bizRating.setRating(Float.parseFloat(status));
                        handler.sendEmptyMessage(3);
                    }
                }).start();
            }
        });

    }

    /**
     * Created while the RatingDialog is constructed, with no explicit Looper, so it is bound to
     * the constructing thread; that thread must have a Looper, such as the UI thread.
     */
    private final RatingHandler handler = new RatingHandler(this);
    private static class RatingHandler extends Handler {
        /**
         * Held weakly, so a pending message does not keep the dialog and its activity alive.
         */
        private final WeakReference<RatingDialog> ref;

        public RatingHandler(RatingDialog ratingDial) {
            ref = new WeakReference<RatingDialog>(ratingDial);
        }
        @Override
        public void handleMessage(Message msg) {
            RatingDialog outer = ref.get();
            if (outer != null) {
                // Message 0 shows the stored errorMessage as a toast; message 3 closes the dialog
                // after a successful save.
                if (msg.what==0)
                    AppUtils.showToastDefault(outer.activity, (ViewGroup) outer.activity.findViewById(R.id.custom_toast_layout_id), outer.errorMessage, "error");
                if(msg.what==3)
                    outer.ratingDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    }



}
