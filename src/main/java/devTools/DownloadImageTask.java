/*
 * Loads a bitmap from a URL on a background thread and shows it in an ImageView on the main
 * thread. With fromJson set, the URL is first fetched as JSON and the image address is taken from
 * data.url. A nonzero maxSize passes the bitmap through AppUtil.roundCorners before it is shown.
 */
package devTools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

@SuppressWarnings("unchecked")
public class DownloadImageTask extends AsyncTask {

    ImageView imageView;
    int maxSize = 0;
    boolean fromJson;

    @Override
    protected Object doInBackground(Object[] params) {
        // execute(url) on this raw task hands in an Object[], which is no String[]
        return loadBitmap((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        showBitmap((Bitmap) result);
    }

    public DownloadImageTask(ImageView imageView, boolean fromJson, int maxSize) {
        this.imageView = imageView;
        this.fromJson = fromJson;
        this.maxSize = maxSize;
    }

    protected Bitmap loadBitmap(String... strings) {
        String bmpUrl = strings[0];

        Bitmap bitmap = null;
        try {

            // The reply must look like {"data":{"url": U}}; a missing key throws JSONException and
            // leaves the bitmap null.
            if (fromJson) {
                URLConnection conn = new URL(bmpUrl).openConnection();
                String jsonResult;
                try (InputStream inputStream = conn.getInputStream()) {
                    jsonResult = AppUtil.readStreamAsString(inputStream);
                }

                JSONObject data = new JSONObject(jsonResult);
                data = data.getJSONObject("data");
                bmpUrl = data.getString("url");
            }

            try (InputStream in = new URL(bmpUrl).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            ThrowableExtension.printStackTrace(e);
        }

        // A maxSize of 0 returns the decoded bitmap unchanged; any other value hands it with
        // maxSize to AppUtil.roundCorners.
        if (maxSize == 0)
            return bitmap;
        else
            return AppUtil.roundCorners(bitmap, maxSize);

    }

    protected void showBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
