/*
 * Opens a YouTube video for a business level, either from a URL given directly or from level data
 * fetched on a background thread. loadData runs the fetch off the main thread and reports back
 * through a Handler with a message code: 0 for a failure, 1 for a finished online fetch held in
 * results, and 2 for offline mode, where the level is read from AppSettings instead. Both paths
 * end in playYoutubeUrl, which pulls a video id out of the URL, starts the YouTube app or a
 * browser, and dismisses the progress dialog. bizType, bizId, levelCode and langCode must be set
 * before loadData.
 */
package devTools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.PTBizLevelData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoLoader {
    /**
     * Request parameters read by the worker thread when it runs.
     */
    public String bizType;
    public String bizId;
    public String levelCode;
    public String langCode;

    /**
     * Written by the worker thread just before it posts message 0, then shown by the handler.
     */
    public String errorMessage;

    public ProgressDialog progressDialog;
    /**
     * Replaced by the worker thread with the fetch result; the handler plays only the first
     * entry's big info.
     */
    ArrayList<PTBizLevelData> results = new ArrayList<PTBizLevelData>();

    /**
     * Created with no Looper argument, so its messages run on the thread that constructs the
     * VideoLoader, and that thread must have a Looper.
     */
    private final MessageHandler handler = new MessageHandler(this);
    private static class MessageHandler extends android.os.Handler {

        /**
         * The weak reference lets the loader be collected while a message is still queued;
         * handleMessage then drops the message.
         */
        private final WeakReference<VideoLoader> outerRef;

        public MessageHandler(VideoLoader outerRef) {
            this.outerRef = new WeakReference<VideoLoader>(outerRef);
        }

        /**
         * Besides the toast, closes the progress dialog if it is still showing, so the spinner
         * does not stay after a failure.
         */
        private static void showError(VideoLoader loader, String message) {
            AppUtils.showToastDefault(loader.activity , (ViewGroup) loader.activity.findViewById(R.id.custom_toast_layout_id), message , "error");
            if (loader.progressDialog != null && loader.progressDialog.isShowing()) {
                loader.progressDialog.dismiss();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            VideoLoader CursoStart = outerRef.get();

            if (CursoStart == null) {
                return;
            }

            if (msg.what == 0) {

                showError(CursoStart, CursoStart.errorMessage);

            }

            if (msg.what == 1) {
                // An empty fetch ends with a toast and not a video.
                if (CursoStart.results.isEmpty()) {
                    showError(CursoStart, CursoStart.activity.getResources().getString(R.string.menu_label_76));
                } else {
                    CursoStart.playYoutubeUrl(CursoStart.results.get(0).getBigInfo());
                }
            }

            if (msg.what == 2) {
                // Offline mode: take the video from the locally stored levels
                List<?> levels = AppSettings.getLevels(CursoStart.bizId, CursoStart.levelCode, CursoStart.langCode);
                if (levels.isEmpty()) {
                    showError(CursoStart, CursoStart.activity.getResources().getString(R.string.menu_label_76));
                } else {
                    CursoStart.playYoutubeUrl(((PTBizLevelData) levels.get(0)).getBigInfo());
                }
            }

            super.handleMessage(msg);
        }



    }
    /**
     * Null until open or loadData stores it; the handler and playYoutubeUrl use it without a
     * check.
     */
    private Activity activity = null;
    /**
     * Shows a non-cancelable progress dialog and then plays the URL on the calling thread;
     * playYoutubeUrl closes the dialog.
     */
    public void open(final Activity act  , final String url) {
        this.activity = act;

        progressDialog = ProgressDialog.show(act, "", act.getResources().getString(R.string.menu_label_26), true, false);

        playYoutubeUrl(url);
    }

    public void loadData(final Activity act) {

        this.activity = act;

        progressDialog = ProgressDialog.show(act, "", act.getResources().getString(R.string.menu_label_26), true, false);

        final Runnable runnable = new Runnable() {
            @Override
            @SuppressLint("FloatMath")
            public void run() {

                try {
                    // Offline mode applies only when there is no network and the native flag is
                    // "1". With no network and any other flag, the online fetch is still tried,
                    // and an exception from it becomes message 0.
                    if (!AppUtils.isNetworkConnected((Context) activity) && AppSettings.getNativeFlag().equals("1")) {
                        handler.sendEmptyMessage(2);
                    }else{
                        results = PaptapApi.getLevels(bizType, bizId, levelCode, langCode, AppUtils.getPreference("CAT_ID", activity), AppUtils.getPreference("SUB_CAT_ID", activity), act);
                        handler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {

                    errorMessage = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }

            }
        };

        new Thread(runnable).start();

    }



    public void playYoutubeUrl(String url) {

        // Array que guarda los valores de url
        String[] valorInicial = url.split("/");


        // Comprobamos que la url este bien
        if (valorInicial.length > 1) {

            String videoId = "";

            // Sacamos el id del video
            if (valorInicial.length == 5) {
                videoId = valorInicial[4];
            }
            // Sacamos el id del video del parametro de la url
            if (valorInicial.length == 4) {
                String[] valorfinal = valorInicial[3].split("=");
                if (valorfinal.length == 2) {
                    videoId = valorfinal[1];
                }
            }

            if (!videoId.equals("")) {

                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));

                    // If no activity handles the vnd.youtube scheme, the same id is opened as a
                    // web watch URL instead; only the app intent gets the VIDEO_ID extra.
                    List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() == 0) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                    } else {
                        intent.putExtra("VIDEO_ID", videoId);
                    }

                    activity.startActivity(intent);

                }catch (Exception e){



                    AppUtils.showToast(this.activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_77), "error", Toast.LENGTH_SHORT, true);

                }


            }else{

                AppUtils.showToast(this.activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_76), "error", Toast.LENGTH_SHORT, true);

            }

        }else{

            AppUtils.showToast(this.activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_76), "error", Toast.LENGTH_SHORT, true);

        }

        // The dialog is dismissed on every path, including after the error toasts above; a failure
        // to dismiss is only printed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }



}
