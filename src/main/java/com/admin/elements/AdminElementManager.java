/*
 * Turns content element records into themed Android views, opens an edit popup of field views for
 * one element, and checks the edits and writes them back into both the record and its view. It
 * also sends load, save, edit, hide and delete requests to the admin server endpoint. Two fields
 * carry state between calls: showElementsPopup sets elementsWrapper and validateAndSave sets
 * currentView, so the popup must be built before saving, and saving must come before any thumbnail
 * reply. BizDataHelper's static fields and field list are shared with the popup code. Every
 * network reply arrives in onResult, which handles request code 30 itself and then forwards each
 * reply to the listener.
 */
package com.admin.elements;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.ImagePagerAdapter;
import com.lormeDex.MyApp;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTField;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import app.device.DeviceInfo;

import devTools.apiClass;
import devTools.AppUtils;
import devTools.ImageManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.AspectRatioImageView;

/**
 * Every request is built with this object as its listener, so all server replies come back through
 * onResult below.
 */
public class AdminElementManager implements apiClass.ResultListener {
    public PTAppData appInfo;
    /**
     * Container of the popup's field views. It is null until showElementsPopup runs, and
     * validateAndSave, updatePictures and the md_pic branches of setElementValue all search it by
     * tag.
     */
    private LinearLayout elementsWrapper;
    /**
     * The element view being edited, whose tag holds its PTBizLevelData. validateAndSave sets it,
     * and updateLocationAddress, updatePictures and the code 30 branch of onResult read it, so
     * onResult uses whichever view the latest validateAndSave call stored.
     */
    private View currentView;
    /**
     * Receives every reply that onResult gets, including the code 30 thumbnail reply after it has
     * been handled here.
     */
    private ResultListener listener;
    private Activity activity;
    /**
     * Supplies the app id for request URLs and the theme colours and theme name used by every view
     * builder.
     */
    private PTAppData appData;

    /**
     * Leaves activity, appData and listener null. Of the methods shown, only toJson, and
     * createElementView with a type no case matches, can run on an instance built this way.
     */
    public AdminElementManager() {

    }

    public AdminElementManager(Activity activity, final PTAppData appData, ResultListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.appData = appData;
    }

    /**
     * Sends request code 301. For modId 3, parentId 0 and app id 12, the query becomes
     * action=getBizLevels&modId=3&parentId=0&bizid=12. When there is no network, only an error
     * toast is shown and no request or callback follows.
     */
    public void loadBizLevels(int modId, int parentId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            new apiClass(301, this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&modId=%s&parentId=%s&bizid=%s",
                    AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getBizLevels", modId, parentId, appData.getAppId()), null);
        } else {
            AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Sends request code 304. The ids go in the URL and the encoded params string is passed to
     * execute as a further argument. Offline, it shows only a toast.
     */
    public void saveBizLevels(int modId, String params) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            new apiClass(304, this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&modId=%s&bizid=%s",
                    AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveBizLevels", modId, appData.getAppId()), null, params);
        } else {
            AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Serialises each level with toJson into one array, wraps it with mod_id, level and parent,
     * and turns the result into a query string for saveBizLevels. If building the parameters
     * throws, queryString stays empty and saveBizLevels still sends the request without them.
     */
    public void saveBizLevelList(ArrayList<PTBizLevelData> levelList, int modId, int levelNo, int parent) {
        JSONArray list = new JSONArray();

        for (PTBizLevelData mData : levelList) {
            list.put(toJson(mData));
        }

        JSONObject params = new JSONObject();
        String queryString = "";

        try {
            params.put("mod_id", modId);
            params.put("level", levelNo);
            params.put("parent", parent);
            // The array is stored as its JSON text, so the whole list travels as a single string
            // parameter value.
            params.put("elements", list.toString());

            queryString = DeviceInfo.toQueryString(params, true);
        } catch (Exception ignored) {
        }

        saveBizLevels(modId, queryString);
    }

    /**
     * Sends one element as request code 306. Only the app id is in the URL, and the row, module
     * and level ids travel inside the query string built from toJson.
     */
    public void editElement(PTBizLevelData data) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            String queryString = DeviceInfo.toQueryString(toJson(data), true);
            new apiClass(306, this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "editElement", appData.getAppId()), null, queryString);
        } else {
            AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Maps the record onto the server's md_* keys. Each text value has its double quotes
     * backslash-escaped and is then URL-encoded as UTF-8, so a header of Say "hi" becomes
     * Say+%5C%22hi%5C%22. If any step throws, for example replace on a null getter result, the
     * stack trace is printed and the object is returned holding only the keys put before the
     * failure.
     */
    public JSONObject toJson(PTBizLevelData data) {
        JSONObject mElement = new JSONObject();

        try {
            mElement.put("md_type", data.getType());
            mElement.put("md_row_id", data.getRowId());
            mElement.put("md_biz_id", data.getBizId());
            mElement.put("md_mod_id", data.getModId());
            mElement.put("md_level_no", data.getLevelNo());
            mElement.put("md_parent", data.getParent());
            mElement.put("md_icon", data.getIcon());
            mElement.put("md_head", URLEncoder.encode(data.getHeader().replace("\"", "\\\""), "utf-8"));
            mElement.put("md_desc", URLEncoder.encode(data.getDesc().replace("\"", "\\\""), "utf-8"));

            // For element id 30, md_info carries the country value and bigInfo is not sent. Every
            // other element id sends bigInfo.
            if (data.getElementId() == 30) {
                mElement.put("md_info", URLEncoder.encode(data.getCountry().replace("\"", "\\\""), "utf-8"));
            } else {
                mElement.put("md_info", URLEncoder.encode(data.getBigInfo().replace("\"", "\\\""), "utf-8"));
            }

            mElement.put("md_info1", URLEncoder.encode(data.getBigInfo1().replace("\"", "\\\""), "utf-8"));
            mElement.put("md_info2", URLEncoder.encode(data.getBigInfo2().replace("\"", "\\\""), "utf-8"));
            mElement.put("md_info3", URLEncoder.encode(data.getBigInfo3().replace("\"", "\\\""), "utf-8"));
            mElement.put("md_info4", URLEncoder.encode(data.getBigInfo4().replace("\"", "\\\""), "utf-8"));
            mElement.put("md_info5", URLEncoder.encode(data.getBigInfo5().replace("\"", "\\\""), "utf-8"));
            // The sub-images object is sent as it is, so the keys "1" to "11" written by
            // setElementValue reach the server unchanged.
            mElement.put("biz_level_img", data.getSubImages());
            mElement.put("md_element", data.getElementId());
            mElement.put("md_content", data.getContent());
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return mElement;
    }

    /**
     * Picks a builder by exact, case-sensitive type string. A type that no case matches returns
     * null, so callers must handle null. Each builder tags its root view with the record, and
     * validateAndSave later reads it back through getTag.
     */
    public View createElementView(PTBizLevelData data) {
        switch (data.getType()) {
            case "Image": {
                return createImageView(data);
            }

            case "Image_Free": {
                return createFreeImageView(data);
            }

            case "Paragraph": {
                return createParagraphView(data);
            }

            case "Video": {
                return createVideoView(data);
            }

            case "large_text": {
                return createLargeTextView(data);
            }

            case "quote": {
                return createQuoteView(data);
            }

            case "Phone": {
                return createPhoneView(data);
            }

            case "Web_Link": {
                return createWebLinkView(data);
            }

            case "PDF": {
                return createPdfView(data);
            }

            case "Map": {
                return createMapView(data);
            }

            case "Audio": {
                return createAudioView(data);
            }

            case "Slider": {
                return createSliderView(data);
            }
        }

        return null;
    }

    /**
     * Inflates the field editor into popupData, attaching it there, and publishes the wrapper and
     * content width through BizDataHelper's static fields before loading the fields. Content width
     * is the first screen metric minus both side margins, so 1080 with a 24 px left margin gives
     * 1032.
     */
    public void showElementsPopup(PTBizLevelData data) {
        LinearLayout popupContent = (LinearLayout) activity.findViewById(R.id.popupData);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.admin_popup_elements, popupContent, true);

        elementsWrapper = (LinearLayout) popupContent.findViewById(R.id.elementsWrapper);
        BizDataHelper.elementsWrapper = elementsWrapper;
        ArrayList<Object> info = AppUtils.getScreenMetrics(activity);
        FrameLayout.LayoutParams popupParams = (FrameLayout.LayoutParams) elementsWrapper.getLayoutParams();
        BizDataHelper.contentWidth = (int) info.get(0) - popupParams.leftMargin * 2;

        BizDataHelper.loadFields(data);

        // Cleared before the loop so the list starts empty for the fields of this element.
        BizDataHelper.fieldViews.clear();
        for (int i = 0; i < BizDataHelper.fields.size(); i++) {
            PTField fieldData = BizDataHelper.fields.get(i);
            // getIdentifier returns 0 when no layout has the field's uiElement name. Such a field
            // gets no view, but it stays in BizDataHelper.fields and is still written back on
            // save.
            int currentViewId = activity.getResources().getIdentifier(fieldData.getUiElement(), "layout", activity.getPackageName());

            if (currentViewId > 0) {
                View view = activity.getLayoutInflater().inflate(currentViewId, null);
                elementsWrapper.addView(BizDataHelper.buildFieldView(view, fieldData, activity));
            }
        }
    }

    /**
     * The view passed in must be one returned by createElementView, because its tag is cast to
     * PTBizLevelData. validateFields reports failures as "-1" to "-4", and each of these shows a
     * toast and leaves the values unsaved. Any other result goes on to the type-specific check.
     * Only after that check passes is the result set to "1" and are the field values copied into
     * the view and the record. The method returns true only when the final result string equals
     * "1".
     */
    public boolean validateAndSave(View view) {
        currentView = view;
        PTBizLevelData data = (PTBizLevelData) currentView.getTag();
        boolean validateResult = true;
        // This reads elementsWrapper, so showElementsPopup must have run first.
        String result = BizDataHelper.validateFields(elementsWrapper, "");

        switch (result) {
            case "-1":
                AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.fill_required_fields), "error", false);
                break;
            case "-2":
                AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.wrong_mail_format), "error", false);
                break;
            case "-3":
                AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_254), "error", false);
                break;
            case "-4":
                AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.wrong_url), "error", false);
                break;
            default:
                // valid input: run the element specific checks, then copy the field values back
                switch (data.getType()) {
                    case "Video":
                        validateResult = checkVideoUrls();
                        break;
                    case "Map":
                        validateResult = updateLocationAddress();
                        break;
                    case "Slider":
                        validateResult = updatePictures();
                        break;
                }

                if (validateResult) {
                    result = "1";

                    for (int i = 0; i < BizDataHelper.fields.size(); i++) {
                        PTField field = BizDataHelper.fields.get(i);
                        // The lookup matches the tags the builders set, for example "md_desc" on a
                        // paragraph header. A field with no matching view skips this block but is
                        // still written to the record below.
                        View fieldView = currentView.findViewWithTag(field.getServerName());

                        if (fieldView != null) {
                            switch (field.getType()) {
                                // Text-like fields copy the new text and hide the view when it is
                                // empty, the same way the builders hide empty text when they first
                                // create the view.
                                case "text":
                                case "bigtext":
                                case "phone":
                                case "url":
                                    ((TextView) fieldView).setText(field.getValue());

                                    if (field.getValue().isEmpty()) {
                                        fieldView.setVisibility(View.GONE);
                                    } else {
                                        fieldView.setVisibility(View.VISIBLE);
                                    }

                                    break;
                                // When the field holds no image view, the element keeps its old
                                // picture.
                                case "image":
                                    if (field.getImage() != null) {
                                        ((ImageView) fieldView).setImageDrawable(field.getImage().getDrawable());
                                    }

                                    break;
                                // The first combo entry's value is stored as the element's
                                // description. The loop then also stores the field's own value
                                // under its server name.
                                case "pdf": {
                                    if (field.getComboData() != null) {
                                        setElementValue(data, "md_desc", field.getComboData().get(0).getValue());
                                    }

                                    break;
                                }
                            }
                        }

                        // Fields with an empty server name are not saved. setElementValue ignores
                        // any name it does not know.
                        if (!field.getServerName().isEmpty()) {
                            setElementValue(data, field.getServerName(), field.getValue());
                        }
                    }
                }
        }

        return result.equals("1");
    }

    /**
     * Checks every md_info field. A value containing vimeo, youtube or youtu.be in any letter case
     * starts an asynchronous thumbnail request with code 30 and the loop goes on. Any other value
     * shows a toast and returns false at once. With no md_info field, it returns true. The true
     * result comes before the thumbnail reply, which onResult applies later.
     */
    private boolean checkVideoUrls() {
        for (int i = 0; i < BizDataHelper.fields.size(); i++) {
            PTField field = BizDataHelper.fields.get(i);

            if (field.getServerName().equals("md_info")) {
                if ((field.getValue().toLowerCase().contains("vimeo")) || (field.getValue().toLowerCase().contains("youtube")) || field.getValue().toLowerCase().contains("youtu.be")) {
                    new apiClass(30, this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&url=%s",
                            AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getVideoThumbnail", Uri.encode(field.getValue())), null);
                } else {
                    AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.wrong_video_url), "error", false);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Joins the non-empty country and md_info1 to md_info5 values in the order of the field list.
     * The separator placed after each value is a space after md_info3 and ", " after any other. In
     * list order, md_info1 "12 Main St", md_info3 "Springfield", md_info4 "12345" and md_country
     * "US" give "12 Main St, Springfield 12345, US". This updates only the displayed text. The
     * record is written by validateAndSave's loop.
     */
    private boolean updateLocationAddress() {
        String newAddress = "";
        String divider = "";

        for (int i = 0; i < BizDataHelper.fields.size(); i++) {
            PTField field = BizDataHelper.fields.get(i);

            if (field.getServerName().equals("md_country") || field.getServerName().equals("md_info1") || field.getServerName().equals("md_info2")
                    || field.getServerName().equals("md_info3") || field.getServerName().equals("md_info4") || field.getServerName().equals("md_info5")) {
                if (!field.getValue().isEmpty()) {
                    newAddress = String.format("%s%s%s", newAddress, divider, field.getValue());
                    divider = field.getServerName().equals("md_info3") ? " " : ", ";
                }
            }
        }

        ((TextView) currentView.findViewById(R.id.locationAddress)).setText(newAddress);
        // The address view is made visible even when every part is empty and the text is blank.
        currentView.findViewById(R.id.locationAddress).setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Rebuilds the slider's image list from the picture fields that have a value. The tag name
     * comes from the field's position in the list, not from its server name, so the field at index
     * 2 looks up "md_pic3". The fields must therefore be listed in picture order. When the row
     * holding the field view has a tag, that tag is used in place of the typed value.
     */
    private boolean updatePictures() {
        ImagePagerAdapter sliderAdapter = (ImagePagerAdapter) ((ViewPager) currentView.findViewById(R.id.pager)).getAdapter();

        JSONArray pictures = new JSONArray();

        for (int i = 0; i < BizDataHelper.fields.size(); i++) {
            PTField field = BizDataHelper.fields.get(i);

            if (field.getServerName().contains("md_pic") && !field.getValue().isEmpty()) {
                String tagName = String.format("md_pic%s", i + 1);

                if (((LinearLayout) elementsWrapper.findViewWithTag(tagName).getParent()).getTag() != null) {
                    pictures.put(((LinearLayout) elementsWrapper.findViewWithTag(tagName).getParent()).getTag());
                } else {
                    pictures.put(field.getValue());
                }
            }
        }

        // Replaces the adapter's whole list and then refreshes the pager, so pictures that were
        // cleared drop out of the slider.
        sliderAdapter.images = pictures;
        sliderAdapter.notifyDataSetChanged();

        return true;
    }

    // Picture fields md_pic, md_pic1 .. md_pic10 are stored under the keys "1" .. "11"
    private void setElementValue(PTBizLevelData data, String fieldName, Object value) {
        // The puts below go into the object that getSubImages returned. Text values are cast to
        // String, so a value of any other type would throw ClassCastException.
        JSONObject images = data.getSubImages();

        if (fieldName.equals("md_desc")) {
            data.setDesc((String) value);
        }
        if (fieldName.equals("md_head")) {
            data.setHeader((String) value);
        }

        if (fieldName.equals("md_info")) {
            data.setBigInfo((String) value);
        }

        if (fieldName.equals("md_info1")) {
            data.setBigInfo1((String) value);
        }

        if (fieldName.equals("md_info2")) {
            data.setBigInfo2((String) value);
        }

        if (fieldName.equals("md_info3")) {
            data.setBigInfo3((String) value);
        }

        if (fieldName.equals("md_info4")) {
            data.setBigInfo4((String) value);
        }

        if (fieldName.equals("md_info5")) {
            data.setBigInfo5((String) value);
        }

        if (fieldName.equals("md_country")) {
            data.setCountry((String) value);
        }

        // A PDF is stored under key "1", the same slot that md_pic uses.
        if (fieldName.equals("md_pdf")) {
            try {
                images.put("1", value);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic")) {
            try {
                // As in updatePictures, a tag on the row holding the picture field wins over the
                // field's own value. Each branch below repeats this rule for the next picture
                // slot.
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic").getParent()).getTag() != null) {
                    images.put("1", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic").getParent()).getTag());
                } else {
                    images.put("1", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic1")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic1").getParent()).getTag() != null) {
                    images.put("2", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic1").getParent()).getTag());
                } else {
                    images.put("2", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic2")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic2").getParent()).getTag() != null) {
                    images.put("3", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic2").getParent()).getTag());
                } else {
                    images.put("3", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic3")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic3").getParent()).getTag() != null) {
                    images.put("4", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic3").getParent()).getTag());
                } else {
                    images.put("4", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic4")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic4").getParent()).getTag() != null) {
                    images.put("5", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic4").getParent()).getTag());
                } else {
                    images.put("5", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic5")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic5").getParent()).getTag() != null) {
                    images.put("6", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic5").getParent()).getTag());
                } else {
                    images.put("6", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic6")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic6").getParent()).getTag() != null) {
                    images.put("7", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic6").getParent()).getTag());
                } else {
                    images.put("7", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic7")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic7").getParent()).getTag() != null) {
                    images.put("8", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic7").getParent()).getTag());
                } else {
                    images.put("8", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic8")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic8").getParent()).getTag() != null) {
                    images.put("9", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic8").getParent()).getTag());
                } else {
                    images.put("9", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic9")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic9").getParent()).getTag() != null) {
                    images.put("10", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic9").getParent()).getTag());
                } else {
                    images.put("10", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (fieldName.equals("md_pic10")) {
            try {
                if (((LinearLayout) elementsWrapper.findViewWithTag("md_pic10").getParent()).getTag() != null) {
                    images.put("11", ((LinearLayout) elementsWrapper.findViewWithTag("md_pic10").getParent()).getTag());
                } else {
                    images.put("11", value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Builds the image URL from the stored base URL, "/bizImages/" and sub-image "1", and lets
     * chooseUrl choose between that URL and the raw value. The image is cached under
     * bizImages/<bizId> at 320 by 177. If key "1" is missing, the JSONException is only logged and
     * the view shows no image. The "md_pic" tag lets validateAndSave's image branch find this
     * view.
     */
    private View createImageView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_image, null);
        ImageManager imageManager = new ImageManager(activity);
        AspectRatioImageView image = (AspectRatioImageView) view.findViewById(R.id.imageFile);
        image.setTag("md_pic");

        try {
            JSONObject imagesArray = data.getSubImages();
            String imgUrl = String.format("%s/bizImages/%s",
                    AppUtils.getPreference("paptapUrl", activity), imagesArray.getString("1"));
            imageManager.loadImage(AppUtils.chooseUrl(imgUrl, imagesArray.getString("1")), activity, image,
                    String.format("bizImages/%s", data.getBizId()), 320, 177, false);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }

        view.setTag(data);
        return view;
    }

    /**
     * A value in key "1" that starts with "http" is loaded directly and also set as the image
     * view's tag. Any other value goes through the same URL building as createImageView, with the
     * last flag set to true. In that branch the image view gets no tag.
     */
    private View createFreeImageView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_image, null);
        ImageManager imageManager = new ImageManager(activity);
        AspectRatioImageView image = (AspectRatioImageView) view.findViewById(R.id.imageFile);

        try {
            JSONObject imagesArray = data.getSubImages();

            if (imagesArray.getString("1").startsWith("http")) {
                image.setTag(imagesArray.getString("1"));
                imageManager.loadImage(imagesArray.getString("1"), activity, image);
            } else {
                String imgUrl = String.format("%s/bizImages/%s",
                        AppUtils.getPreference("paptapUrl", activity), imagesArray.getString("1"));
                imageManager.loadImage(AppUtils.chooseUrl(imgUrl, imagesArray.getString("1")), activity, image,
                        String.format("bizImages/%s", data.getBizId()), 320, 177, true);
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }

        view.setTag(data);
        return view;
    }

    /**
     * The header shows the description and the body shows bigInfo. Their tags, md_desc and
     * md_info, tie each view to the edit field of that name. Empty or null text hides its view.
     * Color.parseColor throws IllegalArgumentException if a theme colour string is malformed.
     */
    private View createParagraphView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_paragraph, null);
        TextView headerView = (TextView) view.findViewById(R.id.headerText);
        headerView.setTag("md_desc");
        TextView bodyView = (TextView) view.findViewById(R.id.descriptionText);
        bodyView.setTag("md_info");

        headerView.setTextColor(Color.parseColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getDesc())) {
            headerView.setText(data.getDesc());
        } else {
            headerView.setVisibility(View.GONE);
        }

        bodyView.setTextColor(Color.parseColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getBigInfo())) {
            bodyView.setText(data.getBigInfo());
        } else {
            bodyView.setVisibility(View.GONE);
        }

        view.setTag(data);
        return view;
    }

    /**
     * The share icon's cache folder uses the theme name from BizDataManager's settings, while
     * every other icon uses appData's full theme name. The thumbnail comes from sub-image "1",
     * which onResult replaces after a successful video URL check.
     */
    private View createVideoView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_video, null);
        ImageManager imageManager = new ImageManager(activity);
        TextView headerView = (TextView) view.findViewById(R.id.headerText);
        headerView.setTag("md_desc");

        headerView.setTextColor(Color.parseColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getDesc())) {
            headerView.setText(data.getDesc());
        } else {
            headerView.setVisibility(View.GONE);
        }

        RelativeLayout videoContainer = (RelativeLayout) view.findViewById(R.id.videoContainer);
        videoContainer.setBackgroundColor(AppUtils.getAlphaColor(appData.getThemeColor2()));
        LinearLayout videoElement = (LinearLayout) view.findViewById(R.id.videoElement);

        videoElement.setBackgroundColor(Color.parseColor(appData.getThemeColor4()));
        ImageView thumbImg = (ImageView) view.findViewById(R.id.thumbImg);
        ImageView share = (ImageView) view.findViewById(R.id.shareVideo);

        imageManager.loadSvg(String.format("%s/templates/%s/share.svg",
                AppUtils.getPreference("themeUrl", activity), appData.getBizThemeNameFull()), "share.svg", share,
                String.format("theme/%s", BizDataManager.AppSettings.ThemeColors.getThemeName()), appData.getThemeColor3(), 36, 36);

        try {
            String url = data.getSubImages().get("1").toString();
            // The file name is the text after the last slash, so ".../thumbs/abc.jpg" gives
            // "abc.jpg". A value with no slash gives lastIndexOf -1, and the whole string is used.
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            imageManager.loadImage(data.getSubImages().get("1").toString(), activity, thumbImg,
                    String.format("bizImages/%s", data.getBizId()), 320, 177, fileName, true, R.drawable.gallery_placeholder);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }

        view.setTag(data);
        return view;
    }

    /**
     * The heart button appears only when there is no next view type and modId is 3. Here the tags
     * are the reverse of the paragraph view: the header shows bigInfo under md_info and the body
     * shows the description under md_desc.
     */
    private View createLargeTextView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_large_text, null);

        if (data.getNextViewType().isEmpty() && data.getModId() == 3) {
            view.findViewById(R.id.heartButtonInner).setVisibility(View.VISIBLE);
        }

        TextView headerView = (TextView) view.findViewById(R.id.headerText);
        headerView.setTag("md_info");
        TextView bodyView = (TextView) view.findViewById(R.id.descriptionText);
        bodyView.setTag("md_desc");

        // setBreakStrategy exists only from API 23, so older devices keep the default line
        // breaking.
        if (Build.VERSION.SDK_INT >= 23) {
            headerView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            bodyView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }

        headerView.setTextColor(Color.parseColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getBigInfo())) {
            headerView.setText(data.getBigInfo());
        } else {
            headerView.setVisibility(View.GONE);
        }

        bodyView.setTextColor(Color.parseColor(appData.getThemeColor3()));

        if (!AppUtils.isEmptyOrNull(data.getDesc())) {
            bodyView.setText(data.getDesc());
        } else {
            bodyView.setVisibility(View.GONE);
        }

        view.setTag(data);
        return view;
    }

    /**
     * Three texts map to three edit fields: the body shows bigInfo (md_info), the name shows the
     * description (md_desc) and the title shows the header (md_head). The name and title use the
     * alpha variant of theme colour 2. The quote marks are 50 by 50 SVGs tinted with that colour.
     */
    private View createQuoteView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_quote, null);
        ImageManager imageManager = new ImageManager(activity);

        TextView bodyView = (TextView) view.findViewById(R.id.descriptionText);
        bodyView.setTag("md_info");
        TextView nameView = (TextView) view.findViewById(R.id.nameText);
        nameView.setTag("md_desc");
        TextView headerView = (TextView) view.findViewById(R.id.titleText);
        headerView.setTag("md_head");
        ImageView quoteStart = (ImageView) view.findViewById(R.id.leftQuote);
        ImageView quoteEnd = (ImageView) view.findViewById(R.id.rightQuote);

        if (Build.VERSION.SDK_INT >= 23) {
            bodyView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            bodyView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }

        bodyView.setTextColor(Color.parseColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getBigInfo())) {
            bodyView.setText(data.getBigInfo());
        } else {
            bodyView.setVisibility(View.GONE);
        }

        nameView.setTextColor(AppUtils.getAlphaColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getDesc())) {
            nameView.setText(data.getDesc());
        } else {
            nameView.setVisibility(View.GONE);
        }

        headerView.setTextColor(AppUtils.getAlphaColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getHeader())) {
            headerView.setText(data.getHeader());
        } else {
            headerView.setVisibility(View.GONE);
        }

        imageManager.loadSvg(String.format("%s/templates/%s/quote_left.svg",
                AppUtils.getPreference("themeUrl", activity), appData.getBizThemeNameFull()),
                "quote_left.svg", quoteStart, String.format("theme/%s", appData.getBizThemeNameFull()),
                appData.getThemeColor2(), 50, 50);

        imageManager.loadSvg(String.format("%s/templates/%s/quote_right.svg",
                AppUtils.getPreference("themeUrl", activity), appData.getBizThemeNameFull()),
                "quote_right.svg", quoteEnd, String.format("theme/%s", appData.getBizThemeNameFull()),
                appData.getThemeColor2(), 50, 50);

        view.setTag(data);
        return view;
    }

    /**
     * Uses the shared element_link layout. The cast requires the iconStroke background to be a
     * GradientDrawable, which gets a 6 px theme-coloured ring and a transparent fill. The number
     * is underlined and hidden when empty.
     */
    private View createPhoneView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_link, null);
        ImageManager imageManager = new ImageManager(activity);

        TextView headerView = (TextView) view.findViewById(R.id.headerText);
        headerView.setTag("md_desc");
        TextView bodyView = (TextView) view.findViewById(R.id.descriptionText);
        bodyView.setTag("md_info");
        LinearLayout iconLayout = (LinearLayout) view.findViewById(R.id.iconStroke);
        ImageView icon = (ImageView) view.findViewById(R.id.elementIcon);
        imageManager.loadSvg(String.format("%s/templates/%s/call.svg",
                AppUtils.getPreference("themeUrl", activity), appData.getBizThemeNameFull()),
                "call.svg", icon, String.format("theme/%s", appData.getBizThemeNameFull()),
                appData.getThemeColor2(), 36, 36);
        GradientDrawable shape = (GradientDrawable) iconLayout.getBackground();
        shape.setStroke(6, Color.parseColor(appData.getThemeColor2()));
        shape.setColor(ContextCompat.getColor(activity, R.color.transparent));

        headerView.setTextColor(Color.parseColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getDesc())) {
            headerView.setText(data.getDesc());
        } else {
            headerView.setVisibility(View.GONE);
        }

        bodyView.setTextColor(Color.parseColor(appData.getThemeColor3()));
        bodyView.setPaintFlags(bodyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        if (!AppUtils.isEmptyOrNull(data.getBigInfo())) {
            bodyView.setText(data.getBigInfo());
        } else {
            bodyView.setVisibility(View.GONE);
        }

        view.setTag(data);
        return view;
    }

    /**
     * Identical to the phone view except for the link.svg icon.
     */
    private View createWebLinkView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_link, null);
        ImageManager imageManager = new ImageManager(activity);

        TextView headerView = (TextView) view.findViewById(R.id.headerText);
        headerView.setTag("md_desc");
        TextView bodyView = (TextView) view.findViewById(R.id.descriptionText);
        bodyView.setTag("md_info");
        LinearLayout iconLayout = (LinearLayout) view.findViewById(R.id.iconStroke);
        ImageView icon = (ImageView) view.findViewById(R.id.elementIcon);

        imageManager.loadSvg(String.format("%s/templates/%s/link.svg",
                AppUtils.getPreference("themeUrl", activity), appData.getBizThemeNameFull()),
                "link.svg", icon, String.format("theme/%s", appData.getBizThemeNameFull()),
                appData.getThemeColor2(), 36, 36);
        GradientDrawable shape = (GradientDrawable) iconLayout.getBackground();
        shape.setStroke(6, Color.parseColor(appData.getThemeColor2()));
        shape.setColor(ContextCompat.getColor(activity, R.color.transparent));

        headerView.setTextColor(Color.parseColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getDesc())) {
            headerView.setText(data.getDesc());
        } else {
            headerView.setVisibility(View.GONE);
        }

        bodyView.setTextColor(Color.parseColor(appData.getThemeColor3()));
        bodyView.setPaintFlags(bodyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        if (!AppUtils.isEmptyOrNull(data.getBigInfo())) {
            bodyView.setText(data.getBigInfo());
        } else {
            bodyView.setVisibility(View.GONE);
        }

        view.setTag(data);
        return view;
    }

    /**
     * The header is always set, even when empty, because this view has no hide check. The
     * description shows a fixed label but is tagged md_pdf, so the pdf branch of validateAndSave
     * finds it and saves the file to the record without changing the label.
     */
    private View createPdfView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_pdf, null);
        TextView headerView = (TextView) view.findViewById(R.id.headerText);
        headerView.setTag("md_head");
        TextView descView = (TextView) view.findViewById(R.id.descriptionText);
        descView.setTag("md_pdf");

        headerView.setTextColor(Color.parseColor(appData.getThemeColor2()));
        headerView.setText(data.getHeader());
        descView.setText(activity.getResources().getString(R.string.menu_label_137));
        descView.setTextColor(Color.parseColor(appData.getThemeColor3()));

        view.setTag(data);
        return view;
    }

    /**
     * Trims bigInfo and removes the backslash before escaped quotes, so O\'Hare shows as O'Hare.
     * The address view has no tag and is rewritten by id in updateLocationAddress. The line below
     * it is a fixed, underlined label.
     */
    private View createMapView(PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_location, null);
        ImageManager imageManager = new ImageManager(activity);
        String location = data.getBigInfo().trim();
        location = location.replaceAll("\\\\'", "'");
        location = location.replaceAll("\\\\\"", "\"");

        TextView headerView = (TextView) view.findViewById(R.id.headerText);
        headerView.setTag("md_desc");
        TextView locationView = (TextView) view.findViewById(R.id.locationAddress);
        TextView descView = (TextView) view.findViewById(R.id.descriptionText);
        LinearLayout iconLayout = (LinearLayout) view.findViewById(R.id.iconStroke);
        ImageView icon = (ImageView) view.findViewById(R.id.elementIcon);

        imageManager.loadSvg(String.format("%s/templates/%s/map.svg",
                AppUtils.getPreference("themeUrl", activity), appData.getBizThemeNameFull()),
                "map.svg", icon, String.format("theme/%s", appData.getBizThemeNameFull()),
                appData.getThemeColor2(), 36, 36);
        GradientDrawable shape = (GradientDrawable) iconLayout.getBackground();
        shape.setStroke(6, Color.parseColor(appData.getThemeColor2()));
        shape.setColor(ContextCompat.getColor(activity, R.color.transparent));

        headerView.setTextColor(Color.parseColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(data.getDesc())) {
            headerView.setText(data.getDesc());
        } else {
            headerView.setVisibility(View.GONE);
        }

        locationView.setTextColor(Color.parseColor(appData.getThemeColor2()));

        if (!AppUtils.isEmptyOrNull(location)) {
            locationView.setText(location);
        } else {
            locationView.setVisibility(View.GONE);
        }

        descView.setText(activity.getResources().getString(R.string.menu_label_388));
        descView.setTextColor(Color.parseColor(appData.getThemeColor3()));
        descView.setPaintFlags(descView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        view.setTag(data);
        return view;
    }

    /**
     * Shows the file layout and hides the HTML one. It stacks three oval backgrounds: a vertical
     * gradient behind the play button, a contour in darkened theme colour 4, and a centre in theme
     * colour 4. The song name shows the description under the md_desc tag.
     */
    private View createAudioView(final PTBizLevelData data) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_audio, null);
        ImageManager imageManager = new ImageManager(activity);

        LinearLayout fileView = (LinearLayout) view.findViewById(R.id.fileContainer);
        LinearLayout htmlView = (LinearLayout) view.findViewById(R.id.htmlContainer);
        RelativeLayout audioBorders = (RelativeLayout) view.findViewById(R.id.audioBorders);

        fileView.setBackgroundColor(Color.parseColor(appData.getThemeColor4()));
        audioBorders.setBackgroundColor(Color.parseColor(appData.getThemeColor4()));

        fileView.setVisibility(View.VISIBLE);
        htmlView.setVisibility(View.GONE);

        ImageView buttonPlay = (ImageView) view.findViewById(R.id.buttonPlay);
        ImageView buttonStop = (ImageView) view.findViewById(R.id.buttonStopPlay);
        TextView songName = (TextView) view.findViewById(R.id.textSongName);
        songName.setTag("md_desc");
        songName.setText(data.getDesc());

        songName.setTextColor(Color.parseColor(appData.getThemeColor2()));

        // PaintDrawable calls resize with its current size, so the gradient always spans the full
        // height. It runs from theme colour 1 darkened by 0.9, through theme colour 1, to theme
        // colour 4, and null positions spread the three colours evenly.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient lg = new LinearGradient(0, 0, 0, height,
                        new int[]{
                                AppUtils.darkenColor(Color.parseColor(appData.getThemeColor1()), 0.9f),
                                Color.parseColor(appData.getThemeColor1()),
                                Color.parseColor(appData.getThemeColor4())
                        },
                        null, Shader.TileMode.REPEAT);

                return lg;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new OvalShape());
        p.setShaderFactory(sf);

        AppUtils.setBackgroundForView((LinearLayout) view.findViewById(R.id.playBackGround), p);

        PaintDrawable p1 = new PaintDrawable();
        LinearLayout conture = (LinearLayout) view.findViewById(R.id.playConture);
        p1.setShape(new OvalShape());
        p1.setColorFilter(AppUtils.darkenColor(Color.parseColor(appData.getThemeColor4()), 0.9f), PorterDuff.Mode.SRC_ATOP);

        AppUtils.setBackgroundForView(conture, p1);

        PaintDrawable p2 = new PaintDrawable();
        LinearLayout center = (LinearLayout) view.findViewById(R.id.playCenter);
        p2.setShape(new OvalShape());
        p2.setColorFilter(Color.parseColor(appData.getThemeColor4()), PorterDuff.Mode.SRC_ATOP);

        AppUtils.setBackgroundForView(center, p2);

        imageManager.loadSvg(String.format("%s/templates/%s/audio_play.svg",
                AppUtils.getPreference("themeUrl", activity), appData.getBizThemeNameFull()),
                "audio_play.svg", buttonPlay, String.format("theme/%s", appData.getBizThemeNameFull()),
                appData.getThemeColor3(), 36, 36);

        imageManager.loadSvg(String.format("%s/templates/%s/audio_pause.svg",
                AppUtils.getPreference("themeUrl", activity), appData.getBizThemeNameFull()),
                "audio_pause.svg", buttonStop, String.format("theme/%s", appData.getBizThemeNameFull()),
                appData.getThemeColor3(), 36, 36);

        view.setTag(data);
        return view;
    }

    /**
     * The pager height is 55% of the screen width, so a 1080 px width gives 594. Pictures are read
     * from keys "2" up to the number of keys, skipping slot "1". With keys "1" to "4", it reads
     * "2", "3" and "4". With only keys "1" and "3", the length is 2, so "2" is tried and fails
     * with a logged JSONException, and "3" is never read.
     */
    private View createSliderView(PTBizLevelData data) {
        final View slider = View.inflate(PaptapApplication.getAppContext(), R.layout.element_slider, null);
        ViewPager sliderView = (ViewPager) slider.findViewById(R.id.pager);

        // Forwards taps as clicks and a 500 ms press without movement as a long click to the element view
        sliderView.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            float startX = 0;
            float endX = 0;
            float startY = 0;
            float endY = 0;
            float delta = 5;
            boolean startDrug = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN arms a 500 ms long-press timer. MOVE cancels it after more than 30 px
                // sideways or 10 px vertically. UP or CANCEL within 5 px on both axes performs a
                // click and consumes the event. Every other path returns false so the ViewPager
                // still gets the events for paging.
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        startX = event.getX();
                        startY = event.getY();
                        startDrug = true;

                        // A new Handler is made on each press. The runnable checks startDrug so it
                        // does nothing once a move or release has ended the press.
                        handler = new Handler();
                        Runnable mLongPressed = new Runnable() {
                            public void run() {
                                if (startDrug) {
                                    handler.removeCallbacksAndMessages(null);
                                    startDrug = false;

                                    Log.i("Drug", "Start Drag");
                                    slider.performLongClick();
                                }
                            }
                        };

                        handler.postDelayed(mLongPressed, 500);
                        break;
                    case (MotionEvent.ACTION_UP):
                        startDrug = false;
                        handler.removeCallbacksAndMessages(null);

                        Log.i("Drug", "Stop Drag");

                        endX = event.getX();
                        endY = event.getY();

                        if (Math.abs(startX - endX) < delta && Math.abs(startY - endY) < delta) {
                            slider.performClick();
                            return true;
                        } else {
                            startX = 0;
                            endX = 0;
                            startY = 0;
                            endY = 0;
                            return false;
                        }

                    // CANCEL is treated exactly like UP, so a cancelled gesture that barely moved
                    // still counts as a click.
                    case (MotionEvent.ACTION_CANCEL):
                        startDrug = false;
                        handler.removeCallbacksAndMessages(null);

                        Log.i("Drug", "Stop Drag");

                        endX = event.getX();
                        endY = event.getY();

                        if (Math.abs(startX - endX) < delta && Math.abs(startY - endY) < delta) {
                            slider.performClick();
                            return true;
                        } else {
                            startX = 0;
                            endX = 0;
                            startY = 0;
                            endY = 0;
                            return false;
                        }
                    // Only logged. getAction is not masked, so this case matches only when the
                    // pointer index bits are zero.
                    case (MotionEvent.ACTION_POINTER_UP):
                        Log.i("Drug", "Pointer Up");
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        endX = event.getX();
                        endY = event.getY();

                        Log.i("Drug", String.format("%s %s %s %s %s %s", startX, startY, endX, endY, Math.abs(startX - endX), Math.abs(startY - endY)));

                        if (Math.abs(startX - endX) > 30 || Math.abs(startY - endY) > 10) {
                            startDrug = false;
                            handler.removeCallbacksAndMessages(null);
                        }

                        break;
                }

                return false;
            }
        });

        LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        sliderParams.height = Double.valueOf((DeviceInfo.screenWidth * 0.55)).intValue();
        sliderView.setPageMargin(30);

        JSONObject imagesArray = data.getSubImages();
        JSONArray images = new JSONArray();

        for (int i = 2; i <= imagesArray.length(); i++) {
            try {
                if (!AppUtils.isEmptyOrNull(imagesArray.getString(String.valueOf(i)))) {
                    images.put(imagesArray.getString(String.valueOf(i)));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The pager is given its adapter before the indicator is bound below, so the indicator can
        // read the page count.
        sliderView.setAdapter(new ImagePagerAdapter(activity, images, R.layout.featuread_category_item, ""));
        sliderView.setLayoutParams(sliderParams);
        // Turning off clipping lets pages draw outside the pager's bounds, together with the 30 px
        // page margin.
        sliderView.setClipChildren(false);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) slider.findViewById(R.id.indicator);
        circlePageIndicator.setFillColor(Color.parseColor(appData.getThemeColor3()));
        circlePageIndicator.setPageColor(AppUtils.parseColorWithAlpha(appData.getThemeColor2(), "40"));
        circlePageIndicator.setStrokeColor(AppUtils.parseColorWithAlpha(appData.getThemeColor2(), "40"));

        circlePageIndicator.setViewPager(sliderView);
        slider.setTag(data);
        return slider;
    }

    /**
     * The activity must be a MyApp, both for the progress display and for the app id. The app id
     * here comes from MyApp's appData, not from this object's appData field. The request uses code
     * 302, and toState goes into the URL unchanged.
     */
    public void hideElement(int rowId, int modId, String toState) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showProgress("");
            new apiClass(302, this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rowid=%s&tostate=%s&modid=%s",
                    AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "hideElement", ((MyApp) activity).appData.getAppId(), rowId, toState, modId), null);
        } else {
            AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Request code 303, with the same MyApp requirement and offline toast as hideElement.
     */
    public void deleteElement(int rowId, int modId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showProgress("");
            new apiClass(303, this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rowid=%s&modid=%s",
                    AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteElement", ((MyApp) activity).appData.getAppId(), rowId, modId), null);
        } else {
            AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Request code 305. rowIds is inserted into the URL without encoding, so it must already be
     * safe to use in a query string.
     */
    public void deleteMultiElements(String rowIds, int modId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showProgress("");
            new apiClass(305, this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rowids=%s&modid=%s",
                    AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteMultiElement", ((MyApp) activity).appData.getAppId(), rowIds, modId), null);
        } else {
            AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Only code 30 is handled here. A non-empty reply becomes sub-image "1" of the record tagged
     * on currentView and is loaded by Picasso into that view's thumbnail. An empty reply leaves
     * both unchanged. Every reply, including code 30, is then passed on to the listener.
     */
    @Override
    public void onResult(int requestCode, String result) {
        if (requestCode == 30) {
            if (!result.isEmpty()) {
                ImageView thumbImg = (ImageView) currentView.findViewById(R.id.thumbImg);

                PTBizLevelData currentData = (PTBizLevelData) currentView.getTag();

                try {
                    currentData.getSubImages().put("1", result);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                Picasso.with(activity).load(result).into(thumbImg);
            }
        }

        listener.onResult(requestCode, result);
    }

    /**
     * The result is typed as Object, but this class always forwards the String it received from
     * apiClass.
     */
    public interface ResultListener {
        public void onResult(int requestCode, Object result);
    }
}
