package devTools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file to a local path off the main thread: execute(url, localPath). The listener gets
 * onResult(code, localPath), or onResult(code, null) when the download failed.
 */
public class downloadClass extends AsyncTask<String, Void, String> {
    private final int requestCode;
    private final DownloadListener listener;
    private final Context context;

    public downloadClass(int requestCode, DownloadListener listener, Context context) {
        this.requestCode = requestCode;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        File target = new File(params[1]);
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = new URL(params[0]).openConnection().getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(target);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.e("downloadClass", String.format("%s: %s", params[0], e.getMessage()));
            target.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (listener != null) {
            listener.onResult(requestCode, path);
        }
    }
}
