package devTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Loads pictures into views through Picasso and keeps a copy of each in a private cache folder
 * (app_Bizbox/&lt;folder&gt;/&lt;file name&gt;), so a picture seen once shows without the network.
 * Sizes are given in dp. SVG icons are drawn with AndroidSVG in the color asked for.
 */
public class ImageManager {
    /** The private folder of the cache; DatabaseUpgrader clears parts of it on some upgrades. */
    public static final String CACHE_DIR = "Bizbox";
    private static final String TAG = "ImageManager";

    private final Context context;
    // Picasso keeps targets weakly: the background loads below are held here until they finish
    private final ArrayList<Target> backgroundTargets = new ArrayList<Target>();

    public ImageManager(Context context) {
        this.context = context;
    }

    //region cache

    private File cacheFolder(String folder) {
        return new File(context.getDir(CACHE_DIR, Context.MODE_PRIVATE), folder);
    }

    private File cacheFile(String nameOrUrl, String folder) {
        return new File(cacheFolder(folder), AppUtils.getFileNameFromUri(nameOrUrl));
    }

    private static boolean isUrl(String text) {
        return text.startsWith("http://") || text.startsWith("https://");
    }

    public void createDirectory(String folder) {
        cacheFolder(folder).mkdirs();
    }

    /**
     * True when the file (a name, or an address whose last part is the name) is in the folder.
     */
    public boolean isCached(String file, String folder) {
        return cacheFile(file, folder).exists();
    }

    public void deleteCachedFile(String file, String folder) {
        cacheFile(file, folder).delete();
    }

    private static byte[] download(String url) throws IOException {
        InputStream in = new URL(url).openConnection().getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void writeBitmap(File file, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(file.getName().toLowerCase().endsWith(".png") || bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, bytes);
        writeFile(file, bytes.toByteArray());
    }

    /** Writes the loaded picture into the cache off the main thread. */
    private static void writeBitmapInBackground(final File file, final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeBitmap(file, bitmap);
                } catch (IOException e) {
                    Log.e(TAG, String.format("cache %s: %s", file, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * The cached file's bytes; when it is not cached and the first argument is an address, the
     * file is downloaded into the cache first.
     */
    private byte[] cachedBytes(String nameOrUrl, String folder) throws IOException {
        File file = cacheFile(nameOrUrl, folder);
        if (!file.exists()) {
            if (!isUrl(nameOrUrl)) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            writeFile(file, download(nameOrUrl));
        }
        return readAll(file);
    }

    private static byte[] readAll(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return data;
        } finally {
            in.close();
        }
    }

    /**
     * Downloads the picture into the cache in the background, unless it is there already.
     */
    public void cacheImage(final String url, final String folder) {
        if (isCached(url, folder)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cachedBytes(url, folder);
                } catch (IOException e) {
                    Log.e(TAG, String.format("cacheImage %s: %s", url, e.getMessage()));
                }
            }
        }).start();
    }

    //endregion

    //region bitmaps

    private static Bitmap decodeSampled(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The picture from the cache (a file name or an address), downloading an address that is
     * not cached yet. Downloading must not run on the main thread.
     */
    public Bitmap loadCachedBitmap(String nameOrUrl, String folder, int width, int height) throws IOException {
        Bitmap bitmap = decodeSampled(cachedBytes(nameOrUrl, folder), width, height);
        if (bitmap == null) {
            throw new IOException(String.format("not a picture: %s", nameOrUrl));
        }
        return bitmap;
    }

    /**
     * Like loadCachedBitmap, but gives null when the picture cannot be had.
     */
    public Bitmap loadBitmap(String nameOrUrl, String folder, int width, int height) {
        try {
            return loadCachedBitmap(nameOrUrl, folder, width, height);
        } catch (Exception e) {
            Log.e(TAG, String.format("loadBitmap %s: %s", nameOrUrl, e.getMessage()));
            return null;
        }
    }

    public Bitmap loadIconBitmap(String nameOrUrl, String folder, int width, int height) {
        return loadBitmap(nameOrUrl, folder, width, height);
    }

    /**
     * Shows a picture file at once, scaled to about the size given in pixels: turned as its EXIF
     * data says when fixRotation, cut to the size when crop, corners rounded when radius > 0.
     */
    public void loadFileImage(String path, ImageView view, boolean fixRotation, boolean crop, int width, int height, int radius) {
        try {
            int degrees = 0;
            if (fixRotation) {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
            showDecoded(readAll(new File(path)), degrees, view, crop, width, height, radius);
        } catch (Exception e) {
            Log.e(TAG, String.format("loadFileImage %s: %s", path, e.getMessage()));
        }
    }

    /**
     * Shows a picture from a content address at once, scaled to about the size given in pixels
     * and turned as its EXIF data says when fixRotation.
     */
    public void loadUri(Uri uri, Context ctx, ImageView view, boolean fixRotation, int width, int height) {
        try {
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            showDecoded(bytes.toByteArray(), fixRotation ? AppUtils.getImageRotation(ctx, uri) : 0, view, false, width, height, 0);
        } catch (Exception e) {
            Log.e(TAG, String.format("loadUri %s: %s", uri, e.getMessage()));
        }
    }

    private static void showDecoded(byte[] data, int degrees, ImageView view, boolean crop, int width, int height, int radius) {
        Bitmap bitmap = decodeSampled(data, width, height);
        if (degrees != 0) {
            bitmap = AppUtils.rotateBitmap(bitmap, degrees);
        }
        bitmap = crop ? AppUtils.centerCropBitmap(bitmap, width, height) : AppUtils.scaleToFit(bitmap, width, height);
        if (radius > 0) {
            bitmap = AppUtils.roundCorners(bitmap, radius);
        }
        view.setImageBitmap(bitmap);
    }

    /**
     * Keeps a picture in the cache as folder/fileName.
     */
    public void saveBitmap(Bitmap bitmap, String folder, String fileName) throws IOException {
        writeBitmap(cacheFile(fileName, folder), bitmap);
    }

    /**
     * Shows a drawable resource decoded at about the size given in dp.
     */
    public void showResource(ImageView view, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, AppUtils.dpToPx(width), AppUtils.dpToPx(height));
        options.inJustDecodeBounds = false;
        view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId, options));
    }

    //endregion

    //region pictures into views

    private RequestCreator sized(RequestCreator request, int width, int height) {
        if (width > 0 && height > 0) {
            request = request.resize(AppUtils.dpToPx(width), AppUtils.dpToPx(height)).centerInside().onlyScaleDown();
        }
        return request;
    }

    /**
     * Shows the picture and keeps it in the cache under folder/fileName (the address's last part
     * when fileName is empty). A cached copy is shown instead of the address unless force is set.
     * A placeholder (0 for none) shows while loading and when the picture cannot be had.
     */
    public void loadImage(String url, Context ctx, final ImageView view, String folder, int width, int height, String fileName,
                          boolean force, int placeholderRes) {
        if (AppUtils.isEmptyOrNull(url)) {
            if (placeholderRes != 0) {
                view.setImageResource(placeholderRes);
            }
            return;
        }
        final File file = cacheFile(AppUtils.isEmptyOrNull(fileName) ? url : fileName, folder);
        boolean fromCache = !force && file.exists();
        RequestCreator request = sized(fromCache ? Picasso.with(ctx).load(file) : Picasso.with(ctx).load(url), width, height);
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes).error(placeholderRes);
        }
        if (fromCache) {
            request.into(view);
            return;
        }
        request.into(view, new Callback() {
            @Override
            public void onSuccess() {
                if (view.getDrawable() instanceof BitmapDrawable) {
                    writeBitmapInBackground(file, ((BitmapDrawable) view.getDrawable()).getBitmap());
                }
            }

            @Override
            public void onError() {
                Log.e(TAG, String.format("cannot load %s", file.getName()));
            }
        });
    }

    public void loadImage(String url, Context ctx, ImageView view, String folder, int width, int height, boolean force) {
        loadImage(url, ctx, view, folder, width, height, "", force, 0);
    }

    public void loadImage(String url, Context ctx, ImageView view, String folder, int width, int height, int placeholderRes) {
        loadImage(url, ctx, view, folder, width, height, "", false, placeholderRes);
    }

    public void loadImage(String url, ImageView view, String folder, int width, int height) {
        loadImage(url, view.getContext(), view, folder, width, height, "", false, 0);
    }

    public void loadImage(String url, Context ctx, ImageView view) {
        loadUrl(url, ctx, view);
    }

    public void displayImageDefault(String url, Context ctx, ImageView view, String folder, int width, int height) {
        loadImage(url, ctx, view, folder, width, height, "", false, 0);
    }

    public void loadCachedUrlSized(String url, Context ctx, ImageView view, String folder, int width, int height) {
        displayImageDefault(url, ctx, view, folder, width, height);
    }

    /** Shows the image as the background of a view that is not an ImageView (a screen's layout). */
    public void displayImageDefault(String url, final Context ctx, final View view, String folder, int width, int height) {
        if (view instanceof ImageView) {
            displayImageDefault(url, ctx, (ImageView) view, folder, width, height);
            return;
        }
        File file = cacheFile(url, folder);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                view.setBackground(new BitmapDrawable(ctx.getResources(), bitmap));
                backgroundTargets.remove(this);
                if (!file.exists()) {
                    writeBitmapInBackground(file, bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.e(TAG, String.format("cannot load %s", file.getName()));
                backgroundTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        backgroundTargets.add(target);
        sized(file.exists() ? Picasso.with(ctx).load(file) : Picasso.with(ctx).load(url), width, height).into(target);
    }

    public void loadCachedUrlSized(String url, Context ctx, View view, String folder, int width, int height) {
        displayImageDefault(url, ctx, view, folder, width, height);
    }

    public void displayImageForced(String url, Context ctx, ImageView view, String folder, int width, int height, boolean force) {
        loadImage(url, ctx, view, folder, width, height, "", force, 0);
    }

    public void displayImageWithFallback(String url, Context ctx, ImageView view, String folder, int width, int height, int placeholderRes) {
        loadImage(url, ctx, view, folder, width, height, "", false, placeholderRes);
    }

    public void loadUrl(String url, Context ctx, ImageView view, String folder, int width, int height, int placeholderRes) {
        loadImage(url, ctx, view, folder, width, height, "", false, placeholderRes);
    }

    /**
     * Shows the picture at the address, without the file cache.
     */
    public void loadUrl(String url, Context ctx, ImageView view) {
        Picasso.with(ctx).load(url).into(view);
    }

    public void loadUrlSized(String url, Context ctx, ImageView view, int width, int height) {
        sized(Picasso.with(ctx).load(url), width, height).into(view);
    }

    /**
     * Shows a picture that is either an address or a file in the app's assets.
     */
    public void loadAssetOrUrl(String path, Context ctx, ImageView view, int width, int height) {
        loadUrlSized(isUrl(path) ? path : String.format("file:///android_asset/%s", path), ctx, view, width, height);
    }

    /**
     * Shows the picture in a zoomable view and lets its zoom handler measure the new picture.
     */
    public void loadUrlWithCallback(String url, Context ctx, ImageView view, final PhotoViewAttacher attacher) {
        Picasso.with(ctx).load(url).into(view, new Callback() {
            @Override
            public void onSuccess() {
                attacher.update();
            }

            @Override
            public void onError() {
                Log.e(TAG, "cannot load the slide picture");
            }
        });
    }

    //endregion

    //region svg

    /**
     * Draws an SVG icon (cached as folder/fileName) in the color given ("" keeps its own colors)
     * at the size given, in dp when sizeInDp. Downloading must not run on the main thread.
     */
    public Bitmap renderSvgBitmap(String url, String fileName, String folder, String color, int width, int height, boolean sizeInDp) {
        try {
            File file = cacheFile(fileName, folder);
            if (!file.exists()) {
                writeFile(file, download(url));
            }
            SVG svg = SVG.getFromInputStream(new ByteArrayInputStream(readAll(file)));
            int w = sizeInDp ? AppUtils.dpToPx(width) : width;
            int h = sizeInDp ? AppUtils.dpToPx(height) : height;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, w, h));
            return AppUtils.isEmptyOrNull(color) ? bitmap : AppUtils.tintBitmap(bitmap, Color.parseColor(color));
        } catch (Exception e) {
            Log.e(TAG, String.format("renderSvgBitmap %s: %s", url, e.getMessage()));
            return null;
        }
    }

    public void loadSvgDrawable(final String url, final String fileName, final ImageView view, final String folder, final String color,
                                final int width, final int height, final boolean sizeInDp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = renderSvgBitmap(url, fileName, folder, color, width, height, sizeInDp);
                if (bitmap != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    public void loadSvg(String url, String fileName, ImageView view, String folder, String color, int width, int height) {
        loadSvgDrawable(url, fileName, view, folder, color, width, height, true);
    }

    public void loadSvgImage(String url, String fileName, ImageView view, String folder, String color, int width, int height) {
        loadSvg(url, fileName, view, folder, color, width, height);
    }

    //endregion
}
