package com.valravik.android.inapp.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.valravik.android.utils.PyzeLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one image at a time in the background and hands the bitmap, with the index it was
 * asked for, to the listener on the main thread.
 */
public class PyzeImageDownloader {

    public enum ImageError {
        INVALID_URL,
        NETWORK_ERROR,
        DECODE_ERROR
    }

    public interface ImageListener {
        void onImageError(ImageError error);

        void onImageLoaded(Bitmap bitmap, int index);

        void onProgress(int progress);
    }

    /**
     * An ImageListener whose errors arrive in onError.
     */
    public static abstract class ImageCallback implements ImageListener {

        public abstract void onError(ImageError error);

        @Override
        public void onImageError(ImageError error) {
            onError(error);
        }
    }

    private final ImageListener listener;

    public PyzeImageDownloader(ImageListener listener) {
        this.listener = listener;
    }

    /**
     * With reportProgress the listener hears the percentage read so far, when the server tells
     * the size.
     */
    public void download(String url, boolean reportProgress, int index) {
        new DownloadTask(url, reportProgress, index).execute();
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Bitmap> {
        private final String url;
        private final boolean reportProgress;
        private final int index;
        private ImageError error;

        DownloadTask(String url, boolean reportProgress, int index) {
            this.url = url;
            this.reportProgress = reportProgress;
            this.index = index;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                int total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                    if (reportProgress && total > 0) {
                        publishProgress(bytes.size() * 100 / total);
                    }
                }
                in.close();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                if (bitmap == null) {
                    error = ImageError.DECODE_ERROR;
                }
                return bitmap;
            } catch (MalformedURLException e) {
                error = ImageError.INVALID_URL;
            } catch (IOException e) {
                PyzeLog.debug("Image download failed: " + e.getMessage());
                error = ImageError.NETWORK_ERROR;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listener.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                listener.onImageLoaded(bitmap, index);
            } else {
                listener.onImageError(error);
            }
        }
    }
}
