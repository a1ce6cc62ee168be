package devTools;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.device.DeviceInfo;

import com.amazon.geo.mapsv2.MapWrapper;
import com.global.PaptapApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.paptap.pt318311.R;

import io.intercom.android.sdk.Intercom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Static helpers shared by every screen: preferences (one store for all of them), meta-data,
 * dates in the user's format, colors, bitmaps, views, messages and device checks.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    /** Server date-times are written in this form, in UTC. */
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    //region preferences

    private static SharedPreferences getStore(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored text for the key, or "" when nothing is stored under it.
     */
    public static String getPreference(String key, Context context) {
        return getStore(context).getString(key, "");
    }

    public static String getPreference(String key) {
        return getPreference(key, PaptapApplication.getAppContext());
    }

    public static String readPreference(String key, Context context) {
        return getPreference(key, context);
    }

    public static String getStringPreference(String key, Context context) {
        return getPreference(key, context);
    }

    public static String getConfigValue(String key, Context context) {
        return getPreference(key, context);
    }

    public static String getStoredValue(String key) {
        return getPreference(key);
    }

    /**
     * Stores the value as text: a String as it is, anything else (a number, a JSONObject) through
     * String.valueOf.
     */
    public static void savePreference(String key, Object value, Context context) {
        getStore(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static void savePreference(String key, Object value) {
        savePreference(key, value, PaptapApplication.getAppContext());
    }

    public static void saveStringPreference(String key, Object value, Context context) {
        savePreference(key, value, context);
    }

    /**
     * Stores a Serializable object (a list of businesses, of ids) under the key, in the same
     * store as the text preferences.
     */
    public static void saveObjectPreference(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            savePreference(key, android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP));
        } catch (IOException e) {
            Log.e(TAG, String.format("saveObjectPreference %s: %s", key, e.getMessage()));
        }
    }

    /**
     * The object stored by saveObjectPreference, or null when there is none.
     */
    public static Object loadObjectPreference(String key) {
        String stored = getPreference(key);
        if (stored.isEmpty()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(android.util.Base64.decode(stored, android.util.Base64.NO_WRAP)));
            Object value = in.readObject();
            in.close();
            return value;
        } catch (Exception e) {
            Log.e(TAG, String.format("loadObjectPreference %s: %s", key, e.getMessage()));
            return null;
        }
    }

    /**
     * The manifest's meta-data value for the key (an Integer or a String), or null when the
     * manifest has none. The second argument is unused.
     */
    public static Object getMetaData(String key, int unused, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Asks the server for the storage and Google keys; the answer reaches the listener as
     * onResult(57, json).
     */
    public static void fetchGoogleStorageKeys(ResultListener listener) {
        Context context = PaptapApplication.getAppContext();
        new apiClass(57, listener, context).execute(
                String.format("%s/api/user_api.php?action=getStorageKeys", getPreference("paptapUrl", context)), null);
    }

    //endregion

    //region text

    public static boolean isEmptyOrNull(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * "" for null and for the text "null" that the server writes for a missing value.
     */
    public static String nullToEmpty(String text) {
        return text == null || text.equals("null") ? "" : text;
    }

    public static String cleanServerString(String text) {
        return nullToEmpty(text);
    }

    /**
     * Doubles single quotes so the text can stand inside a quoted SQL literal.
     */
    public static String escapeForSql(String text) {
        return text == null ? "" : text.replace("'", "''");
    }

    /**
     * Removes the backslashes the server puts before quotes.
     */
    public static String unescapeQuotes(String text) {
        return text == null ? "" : text.replace("\\'", "'").replace("\\\"", "\"");
    }

    public static String joinWithSeparator(List<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    public static String joinWithComma(List<String> items) {
        return joinWithSeparator(items, ",");
    }

    /**
     * "&key=value" for every entry, values URL-encoded, to append to a URL that has a query.
     */
    public static String buildQueryString(HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append('&').append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
        }
        return query.toString();
    }

    /**
     * Puts every entry of the map into the JSON object, values URL-encoded, and returns it.
     */
    public static JSONObject mapToEncodedJson(HashMap<String, String> params, JSONObject json) {
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), urlEncode(entry.getValue()));
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("mapToEncodedJson: %s", e.getMessage()));
        }
        return json;
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "utf-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The raw value when it is already a full address, otherwise the address built from the
     * server folder.
     */
    public static String chooseUrl(String builtUrl, String rawValue) {
        if (rawValue != null && (rawValue.startsWith("http://") || rawValue.startsWith("https://"))) {
            return rawValue;
        }
        return builtUrl;
    }

    /**
     * The video id of a YouTube address (watch?v=, youtu.be/, embed/), or the text itself when
     * none is found.
     */
    public static String extractYoutubeId(String url) {
        Matcher matcher = Pattern.compile("(?:v=|youtu\\.be/|embed/|/v/)([A-Za-z0-9_-]{6,})").matcher(url);
        return matcher.find() ? matcher.group(1) : url;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && phone.replaceAll("\\D", "").length() >= 7 && Patterns.PHONE.matcher(phone).matches();
    }

    public static String readStreamAsString(InputStream stream) throws IOException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        int read;
        try {
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }

    /**
     * The text of an asset file, or "" when it cannot be read.
     */
    public static String readAssetAsString(String name, Context context) {
        try {
            return readStreamAsString(context.getAssets().open(name));
        } catch (IOException e) {
            Log.e(TAG, String.format("readAssetAsString %s: %s", name, e.getMessage()));
            return "";
        }
    }

    //endregion

    //region dates: the user's format is month/day/year in country 1 and day/month/year elsewhere

    private static boolean isMonthFirst() {
        return "1".equals(DeviceInfo.countryId);
    }

    private static String displayDatePattern(boolean monthFirst) {
        return monthFirst ? "MM/dd/yyyy" : "dd/MM/yyyy";
    }

    /**
     * A date in the user's format from epoch seconds; monthFirst forces month/day/year.
     */
    public static String formatDate(long seconds, boolean monthFirst) {
        SimpleDateFormat format = new SimpleDateFormat(displayDatePattern(monthFirst || isMonthFirst()), Locale.ENGLISH);
        return format.format(new Date(seconds * 1000L));
    }

    public static String formatDate(long seconds) {
        return formatDate(seconds, false);
    }

    /**
     * day/month/year of epoch seconds, read in UTC.
     */
    public static String formatDateUtc(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000L));
    }

    /**
     * The time of day of epoch seconds: "h:mm a" when twelveHour, else 24-hour; leadingZero pads
     * the hour to two digits.
     */
    public static String formatTimeOfDay(long seconds, boolean twelveHour, boolean leadingZero) {
        String pattern = twelveHour ? (leadingZero ? "hh:mm a" : "h:mm a") : (leadingZero ? "HH:mm" : "H:mm");
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(seconds * 1000L));
    }

    public static String formatTime(long seconds) {
        return formatTimeOfDay(seconds, isMonthFirst(), true);
    }

    /**
     * Epoch seconds at local midnight of a date typed in the user's format; 0 when it does not
     * parse.
     */
    public static Long parseDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(displayDatePattern(isMonthFirst()), Locale.ENGLISH);
            return format.parse(date.trim()).getTime() / 1000L;
        } catch (ParseException e) {
            Log.e(TAG, String.format("parseDate %s: %s", date, e.getMessage()));
            return 0L;
        }
    }

    /**
     * A server date-time ("yyyy-MM-dd HH:mm:ss", UTC) read as wall-clock time; callers compare
     * it with toUtcMillis of the current time.
     */
    public static Date parseUtcDateTime(String dateTime) {
        try {
            return new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH).parse(dateTime.trim());
        } catch (ParseException e) {
            Log.e(TAG, String.format("parseUtcDateTime %s: %s", dateTime, e.getMessage()));
            return new Date();
        }
    }

    /**
     * Local wall-clock milliseconds moved to the same wall-clock reading in UTC.
     */
    public static long toUtcMillis(long localMillis) {
        return localMillis - TimeZone.getDefault().getOffset(localMillis);
    }

    /**
     * Epoch seconds of today's local midnight.
     */
    public static Long getTodayStartEpoch() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis() / 1000L;
    }

    private static Date serverToLocal(String dateTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(dateTime.trim());
    }

    /**
     * The local date, in the user's format, of a server date-time; the text itself when it does
     * not parse.
     */
    public static String toLocalDate(String dateTime) {
        try {
            return new SimpleDateFormat(displayDatePattern(isMonthFirst()), Locale.ENGLISH).format(serverToLocal(dateTime));
        } catch (Exception e) {
            return dateTime;
        }
    }

    public static String formatDisplayDate(String dateTime) {
        return toLocalDate(dateTime);
    }

    /**
     * The local time of day of a server date-time; "" when it does not parse.
     */
    public static String toLocalTime(String dateTime) {
        try {
            return formatTime(serverToLocal(dateTime).getTime() / 1000L);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A date typed in the user's format as the server's "yyyy-MM-dd".
     */
    public static String reorderDate(String date) {
        String[] parts = date.split("/");
        if (parts.length != 3) {
            return date;
        }
        return isMonthFirst()
                ? String.format("%s-%s-%s", parts[2], parts[0], parts[1])
                : String.format("%s-%s-%s", parts[2], parts[1], parts[0]);
    }

    /**
     * How long before now a moment was, in whole minutes, hours or days, e.g. "3 hours ago"; ""
     * for under a minute or the future.
     */
    public static String formatTimeDifference(Long thenMillis, Long nowMillis) {
        long minutes = (nowMillis - thenMillis) / 1000 / 60;
        if (minutes <= 0) {
            return "";
        }
        String text = String.format("%s minute%s", minutes, minutes > 1 ? "s" : "");
        if (minutes >= 60) {
            long hours = minutes / 60;
            text = String.format("%s hour%s", hours, hours > 1 ? "s" : "");
            if (hours >= 24) {
                long days = hours / 24;
                text = String.format("%s day%s", days, days > 1 ? "s" : "");
            }
        }
        return String.format("%s ago", text);
    }

    //endregion

    //region colors

    /**
     * A "#RRGGBB" (or "#AARRGGBB") color with its alpha replaced by the two hex digits given.
     */
    public static int parseColorWithAlpha(String color, String alphaHex) {
        String rgb = color.trim().replace("#", "");
        if (rgb.length() == 8) {
            rgb = rgb.substring(2);
        }
        return Color.parseColor(String.format("#%s%s", alphaHex, rgb));
    }

    /**
     * The color at half strength, for secondary text and borders.
     */
    public static int getAlphaColor(String color) {
        return parseColorWithAlpha(color, "80");
    }

    public static int toLabelColor(String color) {
        return getAlphaColor(color);
    }

    private static double luminance(int color) {
        double[] channels = {Color.red(color) / 255d, Color.green(color) / 255d, Color.blue(color) / 255d};
        for (int i = 0; i < channels.length; i++) {
            channels[i] = channels[i] <= 0.03928 ? channels[i] / 12.92 : Math.pow((channels[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * channels[0] + 0.7152 * channels[1] + 0.0722 * channels[2];
    }

    private static double contrastRatio(int first, int second) {
        double a = luminance(first) + 0.05;
        double b = luminance(second) + 0.05;
        return a > b ? a / b : b / a;
    }

    /**
     * Black or white, whichever reads better on the color.
     */
    public static String getContrastColor(String color) {
        return luminance(Color.parseColor(color)) > 0.179 ? "#000000" : "#FFFFFF";
    }

    /**
     * Of the two candidates, the one that reads better on the background. With preferFirst the
     * first is kept as long as it still reads (contrast 3:1 or more).
     */
    public static String pickContrastColor(String background, boolean preferFirst, String first, String second) {
        int back = Color.parseColor(background);
        double firstRatio = contrastRatio(back, Color.parseColor(first));
        if (preferFirst && firstRatio >= 3) {
            return first;
        }
        return firstRatio >= contrastRatio(back, Color.parseColor(second)) ? first : second;
    }

    public static int darkenColor(int color, float factor) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor), (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    /**
     * Moves each channel the given fraction of the way to white.
     */
    public static int lightenColor(int color, float fraction) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * fraction),
                (int) (Color.green(color) + (255 - Color.green(color)) * fraction),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * fraction));
    }

    //endregion

    //region views

    public static int dpToPx(int dp) {
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Colors an image view's picture, or any other view's background.
     */
    public static void setTint(View view, int color) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (view.getBackground() != null) {
            view.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public static void setTintWithAlpha(ImageView view, int color, float alpha) {
        setTint(view, color);
        view.setAlpha(alpha);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundForView(View view, Drawable drawable) {
        setBackgroundCompat(view, drawable);
    }

    public static void hideKeyboard(Object inputMethodManager, IBinder windowToken) {
        ((InputMethodManager) inputMethodManager).hideSoftInputFromWindow(windowToken, 0);
    }

    public static RectF getViewRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The screen's width and height in pixels and its density.
     */
    public static ArrayList<Object> getScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ArrayList<Object> info = new ArrayList<Object>();
        info.add(metrics.widthPixels);
        info.add(metrics.heightPixels);
        info.add(metrics.density);
        return info;
    }

    /**
     * Keeps the screen size and density in DeviceInfo, which the request query strings read.
     */
    public static void storeScreenMetrics(Activity activity) {
        ArrayList<Object> info = getScreenMetrics(activity);
        DeviceInfo.screenWidth = (Integer) info.get(0);
        DeviceInfo.screenHeight = (Integer) info.get(1);
        DeviceInfo.density = (Float) info.get(2);
    }

    public static boolean isTabletLayout(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Animates the view's height between two pixel values.
     */
    public static void animateHeight(int from, int to, int duration, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.start();
    }

    public static void expandView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        expandView(view, view.getMeasuredHeight(), null);
    }

    public static void expandView(View view, int targetHeight) {
        expandView(view, targetHeight, null);
    }

    /**
     * Shows the view and grows it from nothing to the target height.
     */
    public static void expandView(final View view, final int targetHeight, Animation.AnimationListener listener) {
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(Math.max(150, (int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density)));
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    public static void collapseView(View view) {
        collapseView(view, null);
    }

    /**
     * Shrinks the view to nothing and then hides it.
     */
    public static void collapseView(final View view, Animation.AnimationListener listener) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(Math.max(150, (int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density)));
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    public static void collapseViewAnimated(View view, Animation.AnimationListener listener) {
        collapseView(view, listener);
    }

    /**
     * Shows the support chat launcher while a builder screen is open.
     */
    public static void setupIntercom(View rootView) {
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
    }

    public static void hideIntercomButton(View rootView) {
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
    }

    //endregion

    //region messages

    /**
     * A toast with the message on a red ("error") or green (any other type) panel; centered
     * when asked, otherwise at the default place.
     */
    public static void showToast(Context activity, ViewGroup root, String message, String type, int duration, boolean centered) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.devtools_toast, root, false);
        TextView text = (TextView) layout.findViewById(R.id.devtools_toast_text);
        text.setText(message);
        GradientDrawable panel = new GradientDrawable();
        panel.setCornerRadius(dpToPx(8));
        panel.setColor(ContextCompat.getColor(activity, type.equals("error") ? R.color.devtools_toast_error : R.color.devtools_toast_ok));
        layout.setBackground(panel);
        Toast toast = new Toast(activity.getApplicationContext());
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public static void showToastAutoDismiss(Context activity, ViewGroup root, String message, String type, boolean centered) {
        showToast(activity, root, message, type, Toast.LENGTH_SHORT, centered);
    }

    public static void showToastAutoDismiss(Context activity, ViewGroup root, String message, String type) {
        showToastAutoDismiss(activity, root, message, type, false);
    }

    public static void showToastDefault(Context activity, ViewGroup root, String message, String type) {
        showToast(activity, root, message, type, Toast.LENGTH_LONG, false);
    }

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A snackbar with its text in the color resource and its panel in the color value.
     */
    public static void showSnackbar(View view, String message, int textColorRes, int backgroundColor) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View panel = snackbar.getView();
        panel.setBackgroundColor(backgroundColor);
        TextView text = (TextView) panel.findViewById(android.support.design.R.id.snackbar_text);
        text.setTextColor(ContextCompat.getColor(view.getContext(), textColorRes));
        snackbar.show();
    }

    public static void showSnackbarColored(View view, String message, int textColorRes, int backgroundColor) {
        showSnackbar(view, message, textColorRes, backgroundColor);
    }

    /**
     * A plain dialog with an OK button (or the button text given); the tag names the dialog in
     * the log.
     */
    public static void showAlertDialog(Context context, boolean cancelable, String title, String message, String buttonText, String tag) {
        Log.i(TAG, String.format("dialog %s", tag));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText.isEmpty() ? context.getString(android.R.string.ok) : buttonText, null)
                .show();
    }

    /**
     * Tells the user this version cannot open the screen and offers the store page.
     */
    public static void showUpdateDialog(final Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.devtools_update_title)
                .setMessage(R.string.devtools_update_message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.devtools_update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(String.format("market://details?id=%s", activity.getPackageName()))));
                    }
                })
                .setNegativeButton(R.string.devtools_close_button, null)
                .show();
    }

    /**
     * Opens the share sheet: the subject, the body with the link when the body lacks it, and the
     * short preview as the sheet's title.
     */
    public static void shareContent(Activity activity, String subject, String body, String preview, String link) {
        String text = (link == null || link.isEmpty() || body.contains(link)) ? body : String.format("%s\n%s", body, link);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_TITLE, preview);
        activity.startActivity(Intent.createChooser(share, subject));
    }

    /**
     * Sends an analytics event with the item id, name and content type.
     */
    public static void logFirebaseEvent(String event, String itemId, String itemName, String contentType) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        FirebaseAnalytics.getInstance(PaptapApplication.getAppContext()).logEvent(event, params);
    }

    public static void logEvent(String event, String itemId, String itemName, String contentType) {
        logFirebaseEvent(event, itemId, itemName, contentType);
    }

    //endregion

    //region bitmaps

    public static Bitmap centerCropBitmap(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float left = (width - scale * source.getWidth()) / 2f;
        float top = (height - scale * source.getHeight()) / 2f;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new RectF(left, top, left + scale * source.getWidth(), top + scale * source.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Scales the bitmap down, keeping its shape, until it fits the box; a smaller one is kept.
     */
    public static Bitmap scaleToFit(Bitmap source, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        if (scale >= 1) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
    }

    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap roundCorners(Bitmap source, int radius) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Bitmap tintBitmap(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Bitmap createCardBitmap(Bitmap source, String folder, String key, int maskRes, Activity activity) {
        return createCardBitmap(source, folder, key, maskRes, Color.TRANSPARENT, activity);
    }

    /**
     * Cuts the picture to the card shape of the mask drawable over the background color, keeps
     * the result in the image cache under folder/key (ImageManager reads it back) and returns it.
     */
    public static Bitmap createCardBitmap(Bitmap source, String folder, String key, int maskRes, int backgroundColor, Activity activity) {
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), maskRes);
        int width = mask != null ? mask.getWidth() : source.getWidth();
        int height = mask != null ? mask.getHeight() : source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(centerCropBitmap(source, width, height), 0, 0, null);
        if (mask != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, 0, 0, paint);
        }
        try {
            File dir = new File(activity.getDir(ImageManager.CACHE_DIR, Context.MODE_PRIVATE), folder);
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, String.format("createCardBitmap %s: %s", key, e.getMessage()));
        }
        return result;
    }

    /**
     * The rotation in degrees that the picture's EXIF orientation asks for; 0 when it has none.
     */
    public static int getImageRotation(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            in.close();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    //endregion

    //region files

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * The last part of a path or address.
     */
    public static String getFileNameFromUri(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getDownloadsDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * The local file of a downloaded font, or "" when it has not been downloaded (see
     * DownloadFontAsync).
     */
    public static String getFontPath(String fontName) {
        File font = new File(new File(PaptapApplication.getAppContext().getDir("PapTap", Context.MODE_PRIVATE), "fonts"), fontName);
        return font.exists() ? font.getAbsolutePath() : "";
    }

    /**
     * Makes the private folder that the image cache lives in.
     */
    public static void initAppDir(Context context) {
        context.getDir(ImageManager.CACHE_DIR, Context.MODE_PRIVATE).mkdirs();
    }

    /**
     * The file path behind a content or file address; null when there is none.
     */
    public static String getRealPathFromUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return getRealPathFromUri(uri, context);
    }

    //endregion

    //region data

    /**
     * The position of the row whose "_id" column holds the id; 0 when none does.
     */
    public static int findCursorPositionById(Cursor cursor, String id) {
        if (cursor != null && cursor.moveToFirst()) {
            int column = cursor.getColumnIndex("_id");
            do {
                if (id.equals(cursor.getString(column))) {
                    return cursor.getPosition();
                }
            } while (cursor.moveToNext());
        }
        return 0;
    }

    public static boolean isFavorite(String bizId, Context context) {
        return new DatabaseHelper(context).queryInt(String.format("select count(biz_id) from tbl_favorites where biz_id=%s",
                android.database.DatabaseUtils.sqlEscapeString(bizId))) > 0;
    }

    public static String getCountryName(String countryId, Context context) {
        return new DatabaseHelper(context).queryString(String.format("select country_name from Country where country_id=%s",
                android.database.DatabaseUtils.sqlEscapeString(countryId)));
    }

    /**
     * Adds a pop-up reminder the given minutes before the calendar event.
     */
    public static void addCalendarReminder(ContentResolver resolver, Long eventId, int minutes) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    //endregion

    //region device

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isOnline() {
        return isNetworkConnected(PaptapApplication.getAppContext());
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Amazon's Fire tablets, which use Amazon's maps and location instead of Google's.
     */
    public static boolean isKindleFire() {
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon")
                && (Build.MODEL.startsWith("KF") || Build.MODEL.startsWith("Kindle Fire"));
    }

    /**
     * From Android 12 the user may grant approximate location only, so the precise permission
     * is not required.
     */
    public static boolean isFineLocationOptional() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Draws the search radius (metres) around a point on an Amazon map: a stroke in the color and
     * a faint fill. The Amazon map has no circles, so it is a polygon of 72 corners.
     */
    public static void drawCircle(Activity activity, MapWrapper map, com.amazon.geo.mapsv2.model.LatLng center, double radius, int color) {
        com.amazon.geo.mapsv2.model.PolygonOptions circle = new com.amazon.geo.mapsv2.model.PolygonOptions()
                .strokeColor(color)
                .strokeWidth(dpToPx(2))
                .fillColor(Color.argb(40, Color.red(color), Color.green(color), Color.blue(color)));
        double latRadius = Math.toDegrees(radius / 6371000d);
        double lngRadius = latRadius / Math.cos(Math.toRadians(center.latitude));
        for (int i = 0; i < 72; i++) {
            double angle = Math.toRadians(i * 5);
            circle.add(new com.amazon.geo.mapsv2.model.LatLng(center.latitude + latRadius * Math.sin(angle),
                    center.longitude + lngRadius * Math.cos(angle)));
        }
        map.addPolygon(circle);
    }

    public static void drawCircle(Activity activity, GoogleMap map, LatLng center, double radius, int color) {
        map.addCircle(new CircleOptions()
                .center(center)
                .radius(radius)
                .strokeColor(color)
                .strokeWidth(dpToPx(2))
                .fillColor(Color.argb(40, Color.red(color), Color.green(color), Color.blue(color))));
    }

    //endregion
}
