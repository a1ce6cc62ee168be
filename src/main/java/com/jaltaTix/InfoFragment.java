/*
 * Builds a detail page by fetching a list of PTBizLevelData items on a worker thread, then
 * rendering each one into scrollContainer on the handler's thread according to its type string.
 * Content types such as image, video, link, map, phone, PDF and audio get AdminElementManager
 * views with click handlers, while product types draw the picture, name, price, description and a
 * floating add-to-cart button. Attribute elements register in attributeGroups at render time, and
 * every later tap goes through updateAttributeSelection, which narrows the product combinations,
 * rebuilds the other option rows and lets updatePrice recompute totalPrice. Reviews, ratings, PDF
 * downloads and class lookups run as async requests whose numeric codes come back through the two
 * onResult overloads. onCreateView, onResume, onPause and onDetach change shared activity views in
 * pairs, so each undo has to stay in step with its setup.
 */
package com.jaltaTix;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.ReviewListAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.Review;
import com.biz.dataManagement.Section;
import com.biz.dataManagement.SectionList;
import com.biz.dataManagement.ValueObject;
import com.admin.elements.AdminElementManager;
import com.admin.elements.BizLoader;
import com.admin.elements.CustomerService;
import com.admin.elements.DocumentManager;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.global.PaptapApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.PaptapApi;
import devTools.VideoLoader;
import devTools.apiClass;
import devTools.downloadClass;

import it.sephiroth.android.library.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the review, rate, popup and bottom-bar buttons, and as the
 * result listener for ScheduleApi, apiClass and downloadClass requests.
 */
public class InfoFragment extends BizBaseFragment implements View.OnClickListener, ScheduleApi.ResultCallback, apiClass.ResultListener, devTools.DownloadListener {
    /**
     * scrollContainer receives every rendered element in render order; popupLayout holds the rate
     * popup built by showRatePopup, which submitReview later reads the rating and text from.
     */
    LinearLayout scrollContainer, popupLayout;
    /**
     * Overwritten by each audio element that is bound, so they point at the last one; the click
     * handlers capture their own element view instead of using these fields.
     */
    ImageView playButton, stopButton;

    /**
     * Items being rendered; map and audio taps look up their item with levels.get(tag), so this
     * list must stay in the same order the views were tagged with itemIndex.
     */
    ArrayList<PTBizLevelData> levels = new ArrayList<>();
    /**
     * Filled only on the push path of loadData, where its first entry becomes the selected level
     * in BizDataManager.
     */
    ArrayList<PTBizLevelData> productLevels = new ArrayList<>();
    /**
     * Full-width params whose height is reset to 55% of the screen width at the start of each
     * render pass.
     */
    LinearLayout.LayoutParams itemLayoutParams;
    BizBaseFragment.UrlWebViewClient itemState;
    RecyclerView reviewList;
    TextView noContentText;
    ProgressBar audioProgress;
    View audioView;
    /**
     * True means the shared MediaPlayer is fresh and still needs prepareAsync; pauseAudio and the
     * completion listener set it false so the next play tap resumes with start() instead.
     */
    boolean audioPrepared = true;
    /**
     * Overwritten for every color option in addColorOptions, so after a rebuild it holds the last
     * option's color.
     */
    String currentColor = "FFFFFF";
    /**
     * attributes holds every product combination from bizInfo and selectedAttributes the subset
     * still consistent with the current picks; both are assigned in reloadLevels before attribute
     * elements render.
     */
    private SectionList attributes, selectedAttributes;
    /**
     * Used only as the parent for inflation with attachToRoot false, so inflated views get its
     * layout params but are added to scrollContainer by hand.
     */
    ViewGroup parentView;
    /**
     * Shared by the worker thread in loadData and the main flow; message codes 0 to 3 pick what
     * handleMessage does.
     */
    private final ResultHandler handler = new ResultHandler(this);
    /**
     * Stays an empty PTBizLevelData when the arguments carry no parentData; review, bottom button
     * and onClick routing all read from it.
     */
    private PTBizLevelData parentData = new PTBizLevelData();
    /**
     * Set once an item is put in the cart; onPause then skips showMenu.
     */
    private boolean cartAdded = false;
    /**
     * Saved in onResume and written back in onPause, only for modId "3", so the enlarged app bar
     * does not outlive this page.
     */
    private int appBarHeight;
    /**
     * One map per rendered attribute element, in render order, with keys view, attrArray,
     * selectedID, selectedType, workingElement and attrID.
     */
    Section attributeGroups = new Section();
    /**
     * Set of "attrId-valId" strings for values that appear in any still-possible combination; only
     * the keys matter, values are empty strings.
     */
    HashMap<String, String> selectedKeys = new HashMap<>();
    /**
     * Refreshed from AppSettings in reloadLevels; supplies the header, the base price and the
     * product passed to the cart.
     */
    PTBizLevelData bizInfo = new PTBizLevelData();
    /**
     * basePrice comes from bizInfo; totalPrice is basePrice plus the price of the one remaining
     * combination, as set by updatePrice.
     */
    float basePrice = 0;
    float totalPrice = 0;
    int quantity = 1;
    /**
     * Position of the element being rendered; reset to 0 before each pass and stored as a view tag
     * so click handlers can find their item in levels.
     */
    int itemIndex = 0;
    /**
     * Starts true so the first layout pass of the description collapses it; the see-more button
     * toggles it afterwards.
     */
    boolean descExpanded = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs first so shared fields it sets are in place before this method
        // overwrites rootView, activity and inflater.
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.frame_info, container, false);

        parentView = container;
        rootView = layout;
        // The context of the inflated layout is taken as the hosting Activity for all later
        // toasts, intents and permission checks.
        activity = (Activity) layout.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);
        applyThemeGradient(false);

        cartAdded = false;

        // A JSON string under "parentData" wins; a Serializable under the same key is the
        // fallback; otherwise parentData stays empty.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("parentData") != null) {
            Gson dataGson = new Gson();
            parentData = dataGson.fromJson(bundle.getString("parentData"), new TypeToken<PTBizLevelData>() {
            }.getType());
        } else if (bundle != null && bundle.getSerializable("parentData") != null) {
            parentData = (PTBizLevelData) bundle.getSerializable("parentData");
        }

        scrollContainer = (LinearLayout) rootView.findViewById(R.id.main_scroll);

        // A checkConnectivity result of 0 skips loading entirely and sends the activity back; any
        // other value reads the arguments and starts the worker thread.
        if (checkConnectivity() != 0) {
            readArguments();
            loadData();

            // For modIds "9", "3" and "29" the page shows a back button and the right-hand buttons
            // and hides floatingspace; onDetach reverses these for the same modIds.
            if (modId.equals("9") || modId.equals("3") || modId.equals("29")) {
                // Only modId "3" gets 70 px of top padding in the scroll container.
                if (modId.equals("3")) scrollContainer.setPadding(0, 70, 0, 0);
                showBackButton();
                LinearLayout buttons = (LinearLayout) getActivity().findViewById(R.id.rightButtons);
                if (buttons != null) buttons.setVisibility(View.VISIBLE);
                LinearLayout space = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
                if (space != null) space.setVisibility(View.GONE);
            }
        } else {
            ((BizBaseActivity) getActivity()).handleBack(true);
        }

        // The same flag makes renderExtras append a trailing space element after the content.
        if (parentData.getBoolFlagOne() == 1)
            showBottomButton(parentData.getBigInfo1());

        return layout;
    }

    /**
     * Sets the header from modName, then fetches on a worker thread and hands the outcome to
     * handler by message code, so no view is touched off the handler's thread.
     */
    private void loadData() {
        setHeaderText(modName);

        Thread thread = new Thread(new Runnable() {
            @Override
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    // These modIds fetch with category and subcategory "0" and finish with code 3,
                    // which runs reloadLevels and its attribute and price setup.
                    if (modId.equals("3") || modId.equals("9") || modId.equals("29") || modId.equals("12")) {

                        // Reached from a push or from the product button in onClick: level 2 with
                        // parent "-1" is downloaded first and its first item is made the selected
                        // level, so an empty download throws into the catch below.
                        if (fromPush != null && fromPush.equals("1") && modId.equals("9")) {
                            PaptapApi.downloadLevels(bizId, modId, "2", "-1", parentId, activity);
                            productLevels = BizDataManager.AppSettings.getLevels(modId, "2", "-1");
                            BizDataManager.AppSettings.setSelectedLevel(productLevels.get(0));
                        }

                        // The fetched list is kept only for the error check in reloadLevels, which
                        // then rereads the levels from BizDataManager.
                        levels = PaptapApi.getLevels(bizId, modId, levelNo, parentId, "0", "0", activity);
                        handler.sendEmptyMessage(3);
                        return;
                    }

                    // A value of 2 fetches nothing, and renderLevels renders whatever
                    // BizDataManager already holds.
                    if (checkConnectivity() == 2) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // Category and subcategory come from stored preferences.
                        levels = PaptapApi.getLevels(bizId, modId, levelNo, parentId, AppUtils.getPreference("CAT_ID", activity), AppUtils.getPreference("SUB_CAT_ID", activity), activity);
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // Any failure on the worker sets errorMessage before sending code 0, which
                    // shows it as a toast and goes back.
                    errorMessage = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        });

        thread.start();
    }

    /**
     * Static with a weak reference, so a message still queued after the fragment is gone finds
     * null and is dropped instead of keeping the fragment in memory.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<InfoFragment> activityRef;

        public ResultHandler(InfoFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null means the fragment was collected and the message is ignored.
            InfoFragment activity = activityRef.get();

            if (activity != null) {
                // Code 0 shows the error toast and, if still attached, calls handleBack on the
                // activity.
                if (msg.what == 0) {
                    AppUtils.showToastDefault(activity.activity, (ViewGroup) activity.activity.findViewById(R.id.custom_toast_layout_id), activity.errorMessage, "error");
                    if (activity.getActivity() != null) ((BizBaseActivity) activity.getActivity()).handleBack(true);
                }

                if (msg.what == 1)
                    activity.renderLevels();

                // Code 2 renders inside a try so an exception is only logged; code 1 renders
                // without one.
                if (msg.what == 2) {
                    try {
                        activity.renderLevels();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (msg.what == 3) {
                    activity.reloadLevels();
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Reads the levels from BizDataManager rather than the list fetched in loadData, then renders
     * them in order and finishes the page.
     */
    private void renderLevels() {
        imageLoader = new ImageManager(activity);
        levels = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId);

        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Height is 55% of the screen width, for example 1080 px wide gives 594 px.
        itemLayoutParams.height = Double.valueOf(DeviceInfo.screenWidth * 0.55).intValue();
        itemState = new BizBaseFragment.UrlWebViewClient();
        itemIndex = 0;

        // selectedLevel is set before each render call because every render method reads the
        // current item from that field.
        for (PTBizLevelData level : levels) {
            selectedLevel = level;

            // Each element is rendered in its own try, so one bad item is logged and skipped
            // without stopping the rest.
            try {
                renderElement(selectedLevel.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            itemIndex++;
        }

        // Heart button and extras come after the loop so the review and trailing space land below
        // all content.
        setupHeartButton();
        renderExtras();

        ((BizBaseActivity) getActivity()).dismissProgress();

        // Layout type "1" gets a final space element after the progress dialog closes.
        if (((BizBaseActivity) activity).layoutType.equals("1")) {
            renderElement("space");
        }
    }

    /**
     * Appends the review block when the module has reviews, then a trailing space when the bottom
     * button is shown.
     */
    private void renderExtras() {
        PTBizModData modData = BizDataManager.AppSettings.getBizMod(modId);

        if (modData != null && modData.isHasReviews()) {
            // A fresh level carrying only parentData's price becomes selectedLevel; renderReview
            // itself reads score and type from parentData.
            PTBizLevelData data = new PTBizLevelData();
            data.setPrice(parentData.getPrice());
            selectedLevel = data;
            try {
                // "review" falls through to "space" in renderElement, so this adds both views.
                renderElement("review");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (parentData.getBoolFlagOne() == 1) {
            try {
                renderElement("space");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes the grouped-module path: header, base price and attribute combinations are taken
     * from bizInfo, then the levels are rendered the same way as in renderLevels.
     */
    private void reloadLevels() {
        bizInfo = BizDataManager.AppSettings.getBizInfo();

        if ((modId.equals("3") || modId.equals("9") || modId.equals("29")) && bizInfo.getHeader() != null && !bizInfo.getHeader().equals("")) {
            setHeaderText(bizInfo.getHeader());
        }

        // An empty or missing price leaves basePrice and totalPrice at their previous values, 0 on
        // a fresh fragment.
        if (bizInfo.getPrice() != null && !bizInfo.getPrice().equals("")) {
            basePrice = Float.valueOf(bizInfo.getPrice());
            totalPrice = basePrice;
        }

        // When the first fetched item has type "error" nothing is rendered and only the progress
        // dialog is closed; an empty list throws here.
        if (levels.get(0).getType().equals("error")) {
            ((BizBaseActivity) getActivity()).dismissProgress();
            return;
        }

        levels = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId);

        imageLoader = new ImageManager(activity);
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.height = Double.valueOf(DeviceInfo.screenWidth * 0.55).intValue();
        itemState = new BizBaseFragment.UrlWebViewClient();

        // Must be assigned before the loop, since attribute taps during rendering rely on
        // updateAttributeSelection reading these combinations.
        attributes = BizDataManager.AppSettings.bizInfo.getAttributes();
        selectedAttributes = BizDataManager.AppSettings.bizInfo.getSelectedAttributes();

        // itemIndex tags each rendered view with its position in levels, as in renderLevels.
        itemIndex = 0;

        for (PTBizLevelData level : levels) {
            selectedLevel = level;

            String type = level.getType();

            try {
                renderElement(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            itemIndex++;
        }

        setupHeartButton();
        renderExtras();

        ((BizBaseActivity) getActivity()).dismissProgress();
    }

    /**
     * Builds a PTAppData carrying the five theme colors and the theme name for
     * AdminElementManager, then dispatches on the type string; a type with no case adds nothing.
     */
    public void renderElement(String type) {
        PTAppData appData = new PTAppData();
        appData.setThemeColor1(BizDataManager.AppSettings.themeColors.getThemeColor1());
        appData.setThemeColor2(BizDataManager.AppSettings.themeColors.getThemeColor2());
        appData.setThemeColor3(BizDataManager.AppSettings.themeColors.getThemeColor3());
        appData.setThemeColor4(BizDataManager.AppSettings.themeColors.getThemeColor4());
        appData.setThemeColor5(BizDataManager.AppSettings.themeColors.getAccentColor());
        appData.setBizThemeNameFull(BizDataManager.AppSettings.themeColors.getThemeName());

        switch (type) {
            case "Image":
            case "Image_Free":
            case "Paragraph":
            case "large_text":
            case "quote":
            case "Slider":
                renderDefault(appData);
                break;
            case "Video":
                renderVideo(appData);
                break;
            case "Phone":
                renderPhone(appData);
                break;
            case "Web_Link":
                renderWebLink(appData);
                break;
            case "PDF":
                renderPdf(appData);
                break;
            case "Map":
                renderMap(appData);
                break;
            case "Audio":
                renderAudio(appData);
                break;
            case "color_attr":
                populateCategories();
                break;
            case "list_attr":
                renderListAttr();
                break;
            case "product_image":
                renderProductImage();
                break;
            case "product_name":
                renderProductName();
                break;
            case "product_sku":
                renderProductSku();
                break;
            case "product_price":
                renderProductPrice();
                break;
            case "product_description":
                renderProductDescription();
                break;
            case "shop_button":
                renderShopButton();
                break;
            case "review":
                renderReview();
                // a space is added after the review element as well
            case "space":
                renderSpace();
                break;
        }
    }

    /**
     * Admin element types with no extra behaviour are added exactly as AdminElementManager builds
     * them.
     */
    public void renderDefault(PTAppData appData) {
        AdminElementManager manager = new AdminElementManager(getActivity(), appData, null);
        View elementView = manager.createElementView(selectedLevel);
        scrollContainer.addView(elementView);
    }

    /**
     * The player is prepared at render time for this element; since each audio element releases
     * the previous player, the shared player ends up holding the last one's source.
     */
    public void renderAudio(PTAppData appData) {
        AdminElementManager manager = new AdminElementManager(getActivity(), appData, null);
        final View elementView = manager.createElementView(selectedLevel);
        bindAudioControls(elementView);
        prepareAudioPlayer(elementView);
        scrollContainer.addView(elementView);
    }

    /**
     * Adds a video card whose share and thumbnail buttons carry the video URL in their tag.
     */
    public void renderVideo(PTAppData appData) {
        AdminElementManager manager = new AdminElementManager(getActivity(), appData, null);
        final View elementView = manager.createElementView(selectedLevel);
        final String desc = selectedLevel.getDesc();

        // The URL is read back from the view tag in the click handler, so the handler works for
        // whichever card was tapped.
        ImageView shareButton = (ImageView) elementView.findViewById(R.id.shareVideo);
        shareButton.setTag(selectedLevel.getBigInfo());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = view.getTag().toString();
                AppUtils.shareContent(activity, desc, url, desc, url);
            }
        });

        ImageView imgButton = (ImageView) elementView.findViewById(R.id.thumbImg);
        imgButton.setTag(selectedLevel.getBigInfo());
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = view.getTag().toString();
                // Any URL containing "youtube", case-insensitive, goes through VideoLoader;
                // anything else is opened with ACTION_VIEW.
                if (url.toLowerCase().contains("youtube")) {
                    // Open YouTube video
                    VideoLoader loader = new VideoLoader();
                    loader.open(activity, url);
                } else {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browser);
                }
            }
        });

        scrollContainer.addView(elementView);
    }

    /**
     * Makes the element's description text open the link from bigInfo in a browser when online.
     */
    public void renderWebLink(PTAppData appData) {
        AdminElementManager manager = new AdminElementManager(getActivity(), appData, null);
        View elementView = manager.createElementView(selectedLevel);

        // Escaped quotes are unescaped, so a stored it\'s becomes it's and \" becomes a plain
        // double quote.
        final String link = selectedLevel.getBigInfo().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        TextView descriptionText = (TextView) elementView.findViewById(R.id.descriptionText);

        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (link != null) {
                    if (AppUtils.isOnline()) {
                        String newLink = link;
                        if (!link.startsWith("http://") && !link.startsWith("https://"))
                            newLink = String.format("http://%s", link);
                        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(newLink));
                        startActivity(browser);
                    } else {
                        AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }
                }
            }
        });

        scrollContainer.addView(elementView);
    }

    /**
     * Stores the element's address in the shared mapAddress field, so with several map elements
     * the last rendered address is the one openMap uses.
     */
    public void renderMap(PTAppData appData) {
        AdminElementManager manager = new AdminElementManager(getActivity(), appData, null);
        View elementView = manager.createElementView(selectedLevel);
        mapAddress = selectedLevel.getBigInfo().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        TextView descriptionText = (TextView) elementView.findViewById(R.id.descriptionText);
        // The tag lets the handler restore selectedLevel to this element's item when tapped.
        descriptionText.setTag(itemIndex);
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedLevel = levels.get((int) view.getTag());
                if (!mapAddress.isEmpty()) {
                    // Fine location is required except on Kindle Fire devices, and coarse location
                    // is always required.
                    if ((!AppUtils.isKindleFire() && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Asks for both location permissions with request code 1 and ends the tap;
                        // the map opens only on a later tap once granted.
                        requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                1);
                        return;
                    } else if (AppUtils.isOnline()) {
                        openMap();
                    } else {
                        AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }
                }
            }
        });

        scrollContainer.addView(elementView);
    }

    /**
     * Makes the description text place a call to the number in bigInfo.
     */
    public void renderPhone(PTAppData appData) {
        AdminElementManager manager = new AdminElementManager(getActivity(), appData, null);
        final View elementView = manager.createElementView(selectedLevel);
        final String phone = selectedLevel.getBigInfo();
        TextView descriptionText = (TextView) elementView.findViewById(R.id.descriptionText);
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without CALL_PHONE, permission is requested through the activity with code 3 and
                // no call is made on this tap.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 3);
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // The number is used as stored, prefixed with tel:.
                    callIntent.setData(Uri.parse(String.format("tel:%s", phone)));
                    startActivity(callIntent);
                }
            }
        });

        scrollContainer.addView(elementView);
    }

    /**
     * Makes the description text download the PDF named in subImages key "1" and open it when
     * downloadClass reports back with code 88.
     */
    public void renderPdf(PTAppData appData) {
        AdminElementManager manager = new AdminElementManager(getActivity(), appData, null);
        View elementView = manager.createElementView(selectedLevel);
        TextView descriptionText = (TextView) elementView.findViewById(R.id.descriptionText);
        String desc = selectedLevel.getDesc();
        JSONObject imageData = selectedLevel.getSubImages();
        String url = "";
        // A missing key or subImages value leaves url empty, and the click still runs with that
        // empty string.
        try {
            url = imageData.get("1").toString();
        } catch (Exception e) {

        }
        // Only spaces are encoded, each as %20.
        final String finalUrl = url.replace(" ", "%20");
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isNetworkConnected(activity)) {
                    AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
                } else if (finalUrl != null) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // The file name is everything after the last slash, for example a/b/my
                        // file.pdf becomes my%20file.pdf in the downloads directory.
                        String fileName = finalUrl.substring(finalUrl.lastIndexOf('/') + 1, finalUrl.length());
                        String path = String.format("%s/%s", AppUtils.getDownloadsDir(), fileName);
                        try {
                            ((BizBaseActivity) getActivity()).showProgress("");
                            // Request code 88 is matched in onResult(int, String), which dismisses
                            // the progress and opens the saved path as a PDF.
                            new downloadClass(88, InfoFragment.this, PaptapApplication.getAppContext()).execute(finalUrl, path);
                        } catch (Exception e) {
                            ((BizBaseActivity) getActivity()).dismissProgress();
                        }
                    } else {
                        // Storage permission is requested with code 3, the same code the phone
                        // element uses, and a toast explains why nothing happened.
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3);
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_permission),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        scrollContainer.addView(elementView);
    }

    /**
     * Adds a color-attribute element: registers it in attributeGroups, then fills its options
     * through addColorOptions.
     */
    public void populateCategories() {
        String selectedID = "";

        // The tag records the element's position in levels.
        final View elementView = inflater.inflate(R.layout.element_color, parentView, false);
        elementView.setTag(itemIndex);
        HorizontalScrollView colorScrollView = (HorizontalScrollView) elementView.findViewById(R.id.colorHScroll);

        TextView mainText = (TextView) elementView.findViewById(R.id.elementsText);
        TextView clearText = (TextView) elementView.findViewById(R.id.elementsClear);

        mainText.setText(selectedLevel.getHeader());
        mainText.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
        clearText.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));

        ArrayList<ValueObject> attributeValues = selectedLevel.getAttributesValues();

        // A single value is treated as already chosen; an empty value list throws on get(0), which
        // the render loop's catch absorbs so the element is skipped.
        if (attributeValues.size() > 1)
            selectedID = "";
        else
            selectedID = String.valueOf(attributeValues.get(0).getValId());

        // Called with a view, this always takes the registration branch, because a non-empty
        // selectedID here only happens with a one-item list.
        updateAttributeSelection(selectedLevel.getRowId(), elementView, selectedID, attributeValues, selectedLevel.getType());

        // hasSelection is true only for a single value; selectedKeys is still empty on the first
        // render, so that lone value is drawn dimmed and not clickable, while being highlighted by
        // applyColorSelection.
        addColorOptions(elementView, attributeValues, !selectedID.equals(""));
        scrollContainer.addView(elementView);
    }

    /**
     * Rebuilds the color options of one attribute element; called at render and again from
     * updateAttributeSelection whenever another group's choice changes which values are still
     * possible.
     */
    private void addColorOptions(View elementView, ArrayList<ValueObject> attributeValues, boolean hasSelection) {
        final ArrayList<ValueObject> values = attributeValues;
        final View view = elementView;
        final LinearLayout colorContainer = (LinearLayout) view.findViewById(R.id.colorContainer);

        // Existing options are removed first, so a rebuild never duplicates them.
        if (colorContainer.getChildCount() > 0) colorContainer.removeAllViews();

        for (int i = 0; i < values.size(); i++) {
            boolean enabled = true;

            // Keys follow the "rowId-valId" form that updateAttributeSelection writes into
            // selectedKeys.
            String key = String.format("%s-%s", selectedLevel.getRowId(), values.get(i).getValId());
            // With hasSelection, a value missing from every remaining combination is disabled and
            // later shown at 30% opacity without a click handler.
            if (hasSelection && !selectedKeys.containsKey(key))
                enabled = false;

            final View contentLayout = inflater.inflate(R.layout.element_one_color, parentView, false);
            final TextView txtColor = (TextView) contentLayout.findViewById(R.id.txtColor);
            final LinearLayout shapeLayout = (LinearLayout) contentLayout.findViewById(R.id.colorShape);
            final LinearLayout rootLayout = (LinearLayout) contentLayout.findViewById(R.id.colorLayout);

            // The value data is used as the color string, falling back to theme color 2 when
            // empty; Color.parseColor throws on anything it cannot parse.
            currentColor = AppUtils.isEmptyOrNull(values.get(i).getValData()) ? BizDataManager.AppSettings.themeColors.getThemeColor2() : values.get(i).getValData();

            txtColor.setText(String.format("%s", values.get(i).getValName()));
            txtColor.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));

            // mutate() gives this option its own drawable state, so recoloring one option does not
            // recolor the others that share the same background resource.
            GradientDrawable shapeDrawable = (GradientDrawable) shapeLayout.getBackground().mutate();
            shapeDrawable.setStroke(2, Color.parseColor(currentColor));
            shapeDrawable.setColor(Color.parseColor(currentColor));

            GradientDrawable rootLayoutDrawable = (GradientDrawable) rootLayout.getBackground().mutate();
            rootLayoutDrawable.setStroke(2, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
            rootLayoutDrawable.setColor(Color.TRANSPARENT);

            // The tag carries the value's index and the attribute row id so the shared handler
            // knows which value was tapped.
            ItemTag tag = new ItemTag();
            tag.index = i;
            tag.attrId = String.format("%s", selectedLevel.getRowId());
            rootLayout.setTag(tag);

            if (enabled) {
                // A tap resets all options to the unselected look, records the choice, highlights
                // this option and recomputes the price, in that order.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ItemTag tag = (ItemTag) view.getTag();
                        int index = tag.index;
                        final String attrID = tag.attrId;

                        final TextView clearText = (TextView) elementView.findViewById(R.id.elementsClear);
                        clearText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));
                        // The clear link is armed by the tap; it repeats the same selection, which
                        // updateAttributeSelection treats as a toggle and clears when the group
                        // has more than one value, then disarms and dims itself.
                        clearText.setOnClickListener(v -> {
                            clearAttributeSelection(v);
                            selectAttribute(Integer.parseInt(attrID), String.format("%s", values.get(index).getValId()));
                            applyColorSelection(attrID, String.format("%s", values.get(index).getValId()), values.get(index).getValData(), shapeLayout, txtColor, rootLayout);
                            updatePrice();

                            clearText.setOnClickListener(null);
                            clearText.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));
                        });


                        recolorCategories(colorContainer);
                        selectAttribute(Integer.parseInt(attrID), String.format("%s", values.get(index).getValId()));
                        applyColorSelection(attrID, String.format("%s", values.get(index).getValId()), values.get(index).getValData(), shapeLayout, txtColor, rootLayout);
                        updatePrice();
                    }
                });
            } else {
                rootLayout.setAlpha(0.3f);
            }

            // Each option is highlighted at build time if a registered group already selects its
            // value.
            applyColorSelection(String.format("%s", selectedLevel.getRowId()), String.format("%s", values.get(i).getValId()), values.get(i).getValData(), shapeLayout, txtColor, rootLayout);
            colorContainer.addView(contentLayout);
        }
    }

    /**
     * Draws the selected look, fill in the option's color and a thicker theme-color-3 border, when
     * any registered group's selectedID equals valId; otherwise leaves the option as it is.
     */
    private void applyColorSelection(String attrId, String valId, final String valData, final LinearLayout shapeLayout, final TextView txtColor, final LinearLayout rootLayout) {
        try {
            for (int i = 0; i < attributeGroups.getItems().size(); i++) {
                HashMap<String, Object> sectionItem = attributeGroups.getItems().get(i);
                // The match is on selectedID alone, so attrId does not narrow which group must
                // hold the value.
                if (sectionItem.get("attrID") != null && sectionItem.get("selectedID").equals(valId)) {
                    String color = AppUtils.isEmptyOrNull(valData) ? BizDataManager.AppSettings.themeColors.getThemeColor2() : valData;
                    GradientDrawable shapeDrawable = (GradientDrawable) shapeLayout.getBackground().mutate();
                    shapeDrawable.setColor(Color.parseColor(color));

                    GradientDrawable rootLayoutDrawable = (GradientDrawable) rootLayout.getBackground().mutate();
                    rootLayoutDrawable.setStroke(6, Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));
                    rootLayoutDrawable.setColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a text-attribute element; mirrors populateCategories but fills the options through
     * addTypeOptions.
     */
    public void renderListAttr() {
        final View elementView = inflater.inflate(R.layout.element_type, parentView, false);
        elementView.setTag(itemIndex);
        String selectedID = "";
        TextView mainText = (TextView) elementView.findViewById(R.id.elementsText);
        TextView clearText = (TextView) elementView.findViewById(R.id.elementsClear);

        mainText.setText(selectedLevel.getHeader());
        mainText.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
        clearText.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));

        ArrayList<ValueObject> attributeValues = selectedLevel.getAttributesValues();

        // Same rule as the color element: one value is pre-selected, several start with nothing
        // chosen.
        if (attributeValues.size() > 1)
            selectedID = "";
        else
            selectedID = String.valueOf(attributeValues.get(0).getValId());

        // This render-time call always registers the element in attributeGroups, as in
        // populateCategories.
        updateAttributeSelection(selectedLevel.getRowId(), elementView, selectedID, attributeValues, selectedLevel.getType());
        addTypeOptions(elementView, attributeValues, !selectedID.equals(""));

        scrollContainer.addView(elementView);
    }

    /**
     * Rebuilds the text options of one attribute element, wrapping them into horizontal rows that
     * fit the screen width.
     */
    private void addTypeOptions(View elementView, ArrayList<ValueObject> attributeValues, boolean hasSelection) {
        int measuredWidth;
        int currentWidth = 0;

        final ArrayList<ValueObject> values = attributeValues;
        final View view = elementView;
        final LinearLayout typeContainer = (LinearLayout) view.findViewById(R.id.typeContainer);

        if (typeContainer.getChildCount() > 0) typeContainer.removeAllViews();

        // Usable row width is the screen width minus 70 px, for example 1080 becomes 1010.
        int linearWidth = DeviceInfo.screenWidth - 70;

        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Enabling and highlighting follow the same selectedKeys and attributeGroups rules as
        // addColorOptions.
        for (int i = 0; i < values.size(); i++) {
            boolean enabled = true;

            String key = String.format("%s-%s", selectedLevel.getRowId(), values.get(i).getValId());
            if (hasSelection && !selectedKeys.containsKey(key))
                enabled = false;

            final View contentLayout = inflater.inflate(R.layout.element_one_type, parentView, false);
            final TextView txtType = (TextView) contentLayout.findViewById(R.id.txtType);

            txtType.setText(String.format("%s", values.get(i).getValName()));
            txtType.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));

            // mutate() keeps each option's border change private to that option.
            GradientDrawable shapeDrawable = (GradientDrawable) txtType.getBackground().mutate();
            shapeDrawable.setStroke(2, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
            shapeDrawable.setColor(Color.TRANSPARENT);

            ItemTag tag = new ItemTag();
            tag.index = i;
            tag.attrId = String.valueOf(selectedLevel.getRowId());
            txtType.setTag(tag);

            if (enabled) {
                // A tap resets all option borders, records the choice, highlights this option and
                // recomputes the price; the clear link it arms repeats the same choice to toggle
                // it off.
                txtType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ItemTag tag = (ItemTag) view.getTag();

                        final TextView clearText = (TextView) elementView.findViewById(R.id.elementsClear);
                        clearText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));
                        clearText.setOnClickListener(v -> {
                            clearAttributeSelection(v);

                            selectAttribute(Integer.parseInt(tag.attrId), String.valueOf(values.get(tag.index).getValId()));
                            applyTypeSelection(tag.attrId, String.valueOf(values.get(tag.index).getValId()), txtType);
                            updatePrice();

                            clearText.setOnClickListener(null);
                            clearText.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));
                        });

                        recolorTextViews(typeContainer);
                        selectAttribute(Integer.parseInt(tag.attrId), String.valueOf(values.get(tag.index).getValId()));
                        applyTypeSelection(tag.attrId, String.valueOf(values.get(tag.index).getValId()), txtType);
                        updatePrice();
                    }
                });
            } else {
                txtType.setAlpha(0.3f);
            }

            // Measuring with a zero spec, which means unspecified, gives the option's natural
            // width for the wrapping check.
            contentLayout.measure(0, 0);
            measuredWidth = contentLayout.getMeasuredWidth();

            currentWidth = currentWidth + measuredWidth;

            // Widths add up until the row is full; with 1010 available and options of 400, 400 and
            // 300, the third brings the sum to 1100, so the first row is closed and the third
            // starts a new row with width 300.
            if (currentWidth >= linearWidth) { // end of line
                typeContainer.addView(mainLayout);
                mainLayout = new LinearLayout(activity);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mainLayout.setOrientation(LinearLayout.HORIZONTAL);
                mainLayout.addView(contentLayout);
                currentWidth = measuredWidth;
            } else {
                mainLayout.addView(contentLayout);
            }

            // Each option is highlighted if a registered group already selects its value.
            applyTypeSelection(String.format("%s", selectedLevel.getRowId()), String.format("%s", values.get(i).getValId()), txtType);
        }

        // The last, partly filled row is added after the loop, since the loop only adds rows when
        // they overflow.
        typeContainer.addView(mainLayout);
    }

    /**
     * Bolds the text and draws a thicker theme-color-3 border when any registered group's
     * selectedID equals valId; exceptions are only logged.
     */
    private void applyTypeSelection(String attrId, String valId, TextView txtType) {
        try {
            for (int i = 0; i < attributeGroups.getItems().size(); i++) {
                HashMap<String, Object> sectionItem = attributeGroups.getItems().get(i);
                if (sectionItem.get("attrID") != null && sectionItem.get("selectedID").equals(valId)) {
                    txtType.setTypeface(null, Typeface.BOLD);
                    GradientDrawable shapeDrawable = (GradientDrawable) txtType.getBackground().mutate();
                    shapeDrawable.setStroke(6, Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the product picture as a header view with a dark gradient over it.
     */
    public void renderProductImage() {
        View elementView = inflater.inflate(R.layout.header_product, parentView, false);
        elementView.setTag(itemIndex);
        ImageView imgImageBox = (ImageView) elementView.findViewById(R.id.imgProductBox);
        View gradientShade = elementView.findViewById(R.id.gradientShade);

        try {
            JSONObject imageData = selectedLevel.getSubImages();
            // An absolute http or https value is loaded as is; anything else is treated as a file
            // name under bizImages on the paptapUrl host.
            if (imageData.getString("1").startsWith("http")) {
                imgImageBox.setTag(imageData.getString("1"));
                imageLoader.loadUrl(imageData.getString("1"), activity, imgImageBox);
            } else {
                String url = String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), imageData.getString("1"));
                url = AppUtils.chooseUrl(url, imageData.getString("1"));
                // The forced display uses a 320 by 177 target and caches under bizImages/<bizId>.
                imageLoader.displayImageForced(url, activity, imgImageBox, String.format("bizImages/%s", bizId), 320, 177, true);
            }
        } catch (Exception e) {
            // A missing image key or bad JSON only logs, leaving the header without a picture.
            if (e.getMessage() != null) Log.e("error", e.getMessage());
        }
        if (gradientShade != null) {
            // The shade runs from half-opaque black at the top, alpha 0x80, to fully transparent
            // at the bottom.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x80000000, 0x00000000});
            gd.setCornerRadius(0f);

            AppUtils.setBackgroundCompat(gradientShade, gd);
        }

        addHeaderView(elementView, 40);
        // the page lies 40 px over the picture's foot: what follows the picture starts below it
        scrollContainer.setPadding(scrollContainer.getPaddingLeft(), 40, scrollContainer.getPaddingRight(), scrollContainer.getPaddingBottom());
    }

    /**
     * Uses the item's desc as the product name; an empty desc hides the name view.
     */
    public void renderProductName() {
        View elementView = inflater.inflate(R.layout.element_product_name, parentView, false);
        elementView.setTag(itemIndex);
        TextView txtName = (TextView) elementView.findViewById(R.id.headerText);

        if (!AppUtils.isEmptyOrNull(selectedLevel.getDesc())) {
            txtName.setText(selectedLevel.getDesc());
            txtName.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
        } else {
            txtName.setVisibility(View.GONE);
        }

        scrollContainer.addView(elementView);
    }

    public void renderProductSku() {

    }

    /**
     * Shows the price with two decimals and the item's currency, and the old price struck through
     * when the two differ.
     */
    public void renderProductPrice() {
        View elementView = inflater.inflate(R.layout.element_product_price, parentView, false);
        elementView.setTag(itemIndex);
        TextView txtPrice = (TextView) elementView.findViewById(R.id.priceText);
        TextView txtOldPrice = (TextView) elementView.findViewById(R.id.originalPriceText);

        // Float.parseFloat throws on an empty or non-numeric price; "19.9" with currency "USD"
        // shows as "19.90 USD".
        txtPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(selectedLevel.getPrice()), selectedLevel.getCurrency()));
        txtPrice.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));

        // The comparison is on strings, so "10" and "10.0" count as different and show the
        // struck-through old price in red styling.
        if (selectedLevel.getPrice().equals(selectedLevel.getOldPrice())) {
            txtOldPrice.setVisibility(View.GONE);
        } else {
            txtPrice.setTextColor(Color.RED);
            txtOldPrice.setVisibility(View.VISIBLE);
            txtOldPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(selectedLevel.getOldPrice()), selectedLevel.getCurrency()));
            txtOldPrice.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
            txtOldPrice.setPaintFlags(txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        scrollContainer.addView(elementView);
    }

    /**
     * Shows bigInfo as the description, clamped to four lines with a see-more toggle when longer.
     */
    public void renderProductDescription() {
        View elementView = inflater.inflate(R.layout.element_product_description, parentView, false);
        elementView.setTag(itemIndex);
        TextView textHeader = (TextView) elementView.findViewById(R.id.headerText);
        TextView txtDescription = (TextView) elementView.findViewById(R.id.descriptionText);
        TextView mSeeMore = (TextView) elementView.findViewById(R.id.btnSeeMore);

        textHeader.setText(getResources().getString(R.string.menu_label_120));
        textHeader.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));

        mSeeMore.setText(getResources().getString(R.string.menu_label_325));
        mSeeMore.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));

        if (!AppUtils.isEmptyOrNull(selectedLevel.getBigInfo())) {
            txtDescription.setText(selectedLevel.getBigInfo());
            txtDescription.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));

            // Line count is known only after layout, so the clamp happens in a one-shot global
            // layout listener.
            txtDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // descExpanded starts true, so the first pass sets it false and clamps; with
                    // four lines or fewer the see-more button is not made visible.
                    if (descExpanded) {
                        descExpanded = false;

                        if (txtDescription.getLineCount() > 4) {
                            mSeeMore.setVisibility(View.VISIBLE);

                            // Zero duration applies the four-line limit at once, without a visible
                            // animation.
                            ObjectAnimator.ofInt(txtDescription, "maxLines", 4)
                                    .setDuration(0)
                                    .start();
                        }
                    }
                    // The listener removes itself after the first layout so later layouts do not
                    // clamp the text again.
                    txtDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // Each tap flips descExpanded and animates maxLines over 100 ms between the four-line
            // clamp and 999 lines, swapping the button label to match.
            mSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!descExpanded) {
                        descExpanded = true;
                        ObjectAnimator.ofInt(txtDescription, "maxLines", 999)
                                .setDuration(100)
                                .start();

                        mSeeMore.setText(getResources().getString(R.string.menu_label_380));
                    } else {
                        descExpanded = false;
                        ObjectAnimator.ofInt(txtDescription, "maxLines", 4)
                                .setDuration(100)
                                .start();

                        mSeeMore.setText(getResources().getString(R.string.menu_label_325));
                    }
                }
            });
        } else {
            txtDescription.setVisibility(View.GONE);
        }

        scrollContainer.addView(elementView);
    }

    /**
     * Shows the activity's floating button with a themed cart icon; a tap adds the product with
     * its chosen variations to the cart.
     */
    public void renderShopButton() {
        final RelativeLayout rootView = (RelativeLayout) getActivity().findViewById(R.id.floatingButton);
        ImageView shopButtonIcon = (ImageView) getActivity().findViewById(R.id.floatingButtonIcon);

        rootView.setVisibility(View.VISIBLE);

        // The icon is loaded from the theme's template folder, tinted with the contrast color of
        // theme color 1 and sized 50 by 50.
        imageLoader.loadSvg(
                String.format("%s/templates/%s/add_to_cart.svg", AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.themeColors.getThemeName()),
                "add_to_cart.svg",
                shopButtonIcon,
                String.format("theme/%s", BizDataManager.AppSettings.themeColors.getThemeName()),
                AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getThemeColor1()),
                50,
                50
        );

        shopButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a merchant an alert is shown instead of adding anything.
                if (!BizDataManager.AppSettings.hasMerchant()) {
                    AppUtils.showAlertDialog(activity, false, getResources().getString(R.string.menu_label_330), getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                } else if (selectedAttributes.getSections().size() > 1) {
                    AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_393), "error");
                } else {
                    ArrayList<String> selectedVariations = new ArrayList<>();

                    // Every registered attribute group must have a value; the first empty
                    // selectedID shows the same toast and stops.
                    for (int i = 0; i < attributeGroups.getItems().size(); i++) {
                        String attrName = ((PTBizLevelData) attributeGroups.getItems().get(i).get("workingElement")).getHeader();
                        String valName = "";

                        String valId = attributeGroups.getItems().get(i).get("selectedID").toString();
                        if (valId.isEmpty()) {
                            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_393), "error");
                            return;
                        }
                        String attrId = attributeGroups.getItems().get(i).get("attrID").toString();

                        // The selected id is matched against the group's values to get its display
                        // name; an unmatched id leaves the name empty.
                        for (int j = 0; j < ((PTBizLevelData) attributeGroups.getItems().get(i).get("workingElement")).getAttributesValues().size(); j++) {
                            if (((PTBizLevelData) attributeGroups.getItems().get(i).get("workingElement")).getAttributesValues().get(j).getValId() == Integer.parseInt(valId)) {
                                valName = ((PTBizLevelData) attributeGroups.getItems().get(i).get("workingElement")).getAttributesValues().get(j).getValName();
                                break;
                            }
                        }

                        // Each group yields "header: value", joined later with ", ", for example
                        // "Color: Red, Size: M".
                        selectedVariations.add(String.format("%s: %s", attrName, valName));
                    }

                    String selectedVariationsString = TextUtils.join(", ", selectedVariations);

                    // The cart item is built from bizInfo with the variation text and the current
                    // totalPrice.
                    StoreOrderApi.insertCartItem(StoreOrderApi.buildCartProduct(bizInfo, selectedVariationsString, totalPrice));

                    // Marks the cart as used so onPause does not bring the menu back while the
                    // cart screen opens.
                    cartAdded = true;

                    openView(v, "tbl_cart");
                }
            }
        });
    }

    /**
     * Adds the review block showing parentData's score, with buttons that open the review list or
     * the rate popup.
     */
    public void renderReview() {
        final View elementView = inflater.inflate(R.layout.element_review, parentView, false);
        final RatingBar progressBar = (RatingBar) elementView.findViewById(R.id.bizinfoRating);
        // The score string is parsed as a float and throws if empty or non-numeric.
        progressBar.setRating(Float.parseFloat(parentData.getReviewScore()));

        elementView.findViewById(R.id.reviewWrapper).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor4()));
        ((TextView) elementView.findViewById(R.id.reviewLabel)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
        ((TextView) elementView.findViewById(R.id.reviewScore)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
        ((TextView) elementView.findViewById(R.id.reviewScore)).setText(parentData.getReviewScore());
        ((TextView) elementView.findViewById(R.id.reviewList)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));
        ((TextView) elementView.findViewById(R.id.buttonRate)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()));

        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        elementView.findViewById(R.id.reviewList).setOnClickListener(this);
        elementView.findViewById(R.id.buttonRate).setOnClickListener(this);
        ((TextView) elementView.findViewById(R.id.buttonRate)).setText(String.format("%s %s", getResources().getString(R.string.rate_this), parentData.getExternalType()));

        // Layers 0 and 2 of the rating bar's drawable are tinted with theme colors 2 and 3.
        LayerDrawable stars = (LayerDrawable) progressBar.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()), PorterDuff.Mode.SRC_ATOP);

        scrollContainer.addView(elementView);
    }

    /**
     * Adds an empty spacer view at the end of the scroll container.
     */
    public void renderSpace() {
        View elementView = inflater.inflate(R.layout.element_space, parentView, false);
        scrollContainer.addView(elementView);
    }

    /**
     * Wires the play and stop controls of one audio element; every audio element shares the single
     * MediaPlayer held by the activity.
     */
    private void bindAudioControls(final View view) {
        audioProgress = (ProgressBar) view.findViewById(R.id.progressBar1);
        audioProgress.getProgressDrawable().setColorFilter(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()), PorterDuff.Mode.SRC_IN);
        // A maximum of 100 lets the buffering percentage be used directly as the secondary
        // progress.
        audioProgress.setMax(100);
        playButton = (ImageView) view.findViewById(R.id.buttonPlay);
        stopButton = (ImageView) view.findViewById(R.id.buttonStopPlay);

        // The tag records the element's position so the tap can restore its item before playback.
        playButton.setTag(itemIndex);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLevel = levels.get((int) v.getTag());
                // boolFlagTwo 1 plays in the app; any other value opens bigInfo with ACTION_VIEW.
                if (selectedLevel.getBoolFlagTwo() == 1) {
                    playAudio(view);
                } else {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedLevel.getBigInfo()));
                    startActivity(browser);
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseAudio(view);
            }
        });
    }

    /**
     * Starts playback for one audio element, switching the shared player to it first when another
     * element was last in use.
     */
    private void playAudio(final View view) {
        // A different element resets the old element's buttons and rebuilds the player from
        // selectedLevel, which the play tap has just set to this element's item.
        if (view != audioView) {
            if (audioView != null) showPlayButton(audioView);
            prepareAudioPlayer(view);
            audioPrepared = true;
        }
        // A fresh player is prepared asynchronously and starts in the prepared callback; nothing
        // happens if it is already playing.
        if (audioPrepared) {
            if (!((BizBaseActivity) getActivity()).mediaPlayer.isPlaying())
                try {
                    ((BizBaseActivity) getActivity()).mediaPlayer.prepareAsync();
                    ((BizBaseActivity) getActivity()).mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                            showStopButton(view);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else {
            // A paused or completed player resumes with start() and no new preparation.
            showStopButton(view);
            ((BizBaseActivity) getActivity()).mediaPlayer.start();
        }
    }

    /**
     * Pauses only when playing, and marks the player as not needing preparation so the next play
     * resumes it.
     */
    private void pauseAudio(View view) {
        if (((BizBaseActivity) getActivity()).mediaPlayer.isPlaying()) {
            audioPrepared = false;
            ((BizBaseActivity) getActivity()).mediaPlayer.pause();
            showPlayButton(view);
        }
    }

    /**
     * Failures, such as a view lacking these ids, are only logged.
     */
    private void showPlayButton(View view) {
        try {
            view.findViewById(R.id.buttonStopPlay).setVisibility(View.GONE);
            view.findViewById(R.id.buttonPlay).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStopButton(View view) {
        try {
            view.findViewById(R.id.buttonStopPlay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.buttonPlay).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the activity's shared MediaPlayer with a new one for selectedLevel's audio URL and
     * makes view the current audio element.
     */
    private void prepareAudioPlayer(final View view) {
        // The old player is released first so only one player holds media resources at a time.
        if (((BizBaseActivity) getActivity()).mediaPlayer != null) ((BizBaseActivity) getActivity()).mediaPlayer.release();
        ((BizBaseActivity) getActivity()).mediaPlayer = new MediaPlayer();
        audioView = view;
        ((BizBaseActivity) getActivity()).mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A bad data source is only logged, leaving a player without a source.
        try {
            ((BizBaseActivity) getActivity()).mediaPlayer.setDataSource(selectedLevel.getBigInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((BizBaseActivity) getActivity()).mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Buffering updates go to audioProgress, which holds the bar of the most recently
                // bound element.
                audioProgress.setSecondaryProgress(percent);
                Log.i("Buffering", "" + percent);
            }
        });

        ((BizBaseActivity) getActivity()).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the element shows its play button again and the next tap resumes
                // with start().
                audioPrepared = false;
                showPlayButton(view);
            }
        });
    }

    /**
     * A user selection: passing no view and no value list always takes the selection branch of
     * updateAttributeSelection.
     */
    private void selectAttribute(int attrID, String selectedID) {
        updateAttributeSelection(attrID, null, selectedID, null, "");
    }

    /**
     * With a view, registers an attribute element in attributeGroups; without one, applies or
     * clears a user's choice, narrows the possible combinations, refreshes selectedKeys and
     * rebuilds the other option rows.
     */
    private void updateAttributeSelection(int attrID, Object view, String selectedID, ArrayList<ValueObject> types, String itemType) {
        // a null view means a user selection; otherwise the attribute group is registered
        if ((!selectedID.equals("") && (types == null || types.size() != 1)) || view == null) {
            int count_attr = 0;

            HashMap<String, Object> selected_type = new HashMap<>();

            // The group is found by value id alone, the last group whose values contain selectedID
            // wins, and count_attr becomes its number of values.
            for (int i = 0; i < attributeGroups.getItems().size(); i++) {
                HashMap<String, Object> sectionItem = attributeGroups.getItems().get(i);
                ArrayList<ValueObject> attributeTypes = (ArrayList<ValueObject>) sectionItem.get("attrArray");
                for (int j = 0; j < attributeTypes.size(); j++) {
                    if (attributeTypes.get(j).getValId() == Integer.parseInt(selectedID)) {
                        count_attr = attributeTypes.size();
                        selected_type = sectionItem;
                    }
                }
            }

            boolean removed_action = false;


            // Picking the value already selected clears it, but only in a group with more than one
            // value, so a single-value group cannot be cleared.
            if (selected_type.get("selectedID").equals(selectedID)) {
                if (count_attr > 1) {
                    selected_type.put("selectedID", "");
                    removed_action = true;
                }
            } else {
                // A new value is stored on every group whose attrID equals the given id, compared
                // as boxed integers.
                for (int i = 0; i < attributeGroups.getItems().size(); i++) {
                    HashMap<String, Object> sectionItem = attributeGroups.getItems().get(i);
                    if (sectionItem.get("attrID").equals(attrID)) sectionItem.put("selectedID", selectedID);
                }
            }

            //reorganize valid paths;
            selectedAttributes.getSections().clear();

            // A combination survives only if, for each of its items, the matching group is
            // unselected or the item holds the group's selected value; for example with picks of
            // value 10 in group 1, combinations {1:10, 2:20} stay and {1:11, 2:20} drop.
            for (int i = 0; i < attributes.getSections().size(); i++) {
                Section sections = attributes.getSections().get(i);
                ArrayList<HashMap<String, Object>> sectionItems = sections.getItems();
                boolean insert_obj = true;

                for (int j = 0; j < sectionItems.size(); j++) {
                    HashMap<String, Object> sectionItems2 = sectionItems.get(j);
                    HashMap<String, Object> attrItem = new HashMap<>();

                    for (int z = 0; z < attributeGroups.getItems().size(); z++) {
                        HashMap<String, Object> sectionItem = attributeGroups.getItems().get(z);
                        if (sectionItems2.containsKey(String.valueOf(sectionItem.get("attrID"))))
                            attrItem = sectionItem;
                    }

                    // An item whose key matches no group leaves the combination in place.
                    if (attrItem.size() > 0) {
                        if (!attrItem.get("selectedID").equals("") && !sectionItems2.containsValue(String.valueOf(attrItem.get("selectedID"))))
                            insert_obj = false;
                    }
                }

                if (insert_obj)
                    selectedAttributes.getSections().add(sections);
            }

            //if there is only one possible combination, select it automatically
            if (selectedAttributes.getSections().size() == 1) {
                Iterator iterator = attributeGroups.getItems().iterator();
                while (iterator.hasNext()) {
                    Map sectionItem = (Map) iterator.next();
                    // A group whose selectedID is still empty takes the value that the remaining
                    // combination holds under its attribute id.
                    String key = String.valueOf(sectionItem.get("attrID"));
                    Object val = sectionItem.get("selectedID");

                    if (val == null || val.equals("")) {
                        //search attr id and auto select...
                        ArrayList<HashMap<String, Object>> selectedAttrList = selectedAttributes.getSections().get(0).getItems();

                        for (int z = 0; z < selectedAttrList.size(); z++) {
                            HashMap<String, Object> temp = selectedAttrList.get(z);
                            if (temp.containsKey(key)) {
                                sectionItem.put("selectedID", String.valueOf(temp.get(key)));
                            }
                        }
                    }
                }
            }

            // Rebuilt from scratch so values from dropped combinations stop being enabled.
            selectedKeys = new HashMap<>();

            for (int i = 0; i < selectedAttributes.getSections().size(); i++) {
                Section sections = selectedAttributes.getSections().get(i);
                ArrayList<HashMap<String, Object>> sectionItems = sections.getItems();

                for (int j = 0; j < sectionItems.size(); j++) {
                    HashMap<String, Object> sectionItems2 = sectionItems.get(j);
                    // Only the first entry of each item map is read, producing keys such as "1-10"
                    // that the option builders look up.
                    Map.Entry<String, Object> k = sectionItems2.entrySet().iterator().next();
                    String key = String.format("%s-%s", k.getKey(), k.getValue());
                    selectedKeys.put(key, "");
                }
            }

            // Every group's options are rebuilt from its stored view and element, except the group
            // just tapped, which keeps its highlight unless the tap cleared it.
            Iterator iterator = attributeGroups.getItems().iterator();
            while (iterator.hasNext()) {
                HashMap<String, Object> sectionItem = (HashMap<String, Object>) iterator.next();
                boolean allowed_id = true;
                if (sectionItem.get("attrID").toString().equals(String.valueOf(attrID)) && !removed_action)
                    allowed_id = false;

                if (allowed_id) {
                    // selectedLevel must point at the group's element before rebuilding, because
                    // the option builders read its row id; afterwards it is left on the last
                    // rebuilt group.
                    selectedLevel = (PTBizLevelData) sectionItem.get("workingElement");
                    String type = selectedLevel.getType();

                    switch (type) {
                        case "color_attr":
                            View newView = (View) sectionItem.get("view");
                            addColorOptions(newView, selectedLevel.getAttributesValues(), true);
                            break;
                        case "list_attr":
                            View newView2 = (View) sectionItem.get("view");
                            addTypeOptions(newView2, selectedLevel.getAttributesValues(), true);
                            break;
                    }
                }
            }
        } else {
            // Registration stores the element's view, values, initial selection, type, item and
            // row id so later selections can find and rebuild it.
            HashMap<String, Object> attr_values = new HashMap<>();
            attr_values.put("view", view);
            attr_values.put("attrArray", types);
            attr_values.put("selectedID", selectedID);
            attr_values.put("selectedType", itemType);
            attr_values.put("workingElement", selectedLevel);
            attr_values.put("attrID", attrID);
            attributeGroups.getItems().add(attr_values);
        }
    }

    /**
     * Adds the one remaining combination's price to basePrice; with zero or several combinations
     * left the total falls back to basePrice.
     */
    private void updatePrice() {
        if (selectedAttributes.getSections().size() == 1) {
            Section selectedPossibilities = selectedAttributes.getSections().get(0);
            // The combination's name holds its price increment, so basePrice 20 and name "5.5"
            // give 25.50; a non-numeric name throws.
            float price = Float.valueOf(selectedPossibilities.getName());
            totalPrice = basePrice + price;
        } else {
            totalPrice = basePrice;
        }

        refreshPriceText();
    }

    /**
     * Writes totalPrice into the product price view, if one was rendered, using the app-wide
     * currency.
     */
    private void refreshPriceText() {
        TextView productPrice = (TextView) rootView.findViewById(R.id.priceText);
        if (productPrice != null) {
            String oldPrice = productPrice.getText().toString();
            String price = String.format(Locale.ENGLISH, "%.2f %s", totalPrice, BizDataManager.AppSettings.getCurrency());
            productPrice.setText(price);

            // The toast appears only when the displayed text actually changed.
            if (!oldPrice.equals(price)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_392), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the reviews popup and requests the review list with code 613; offline shows a toast
     * instead.
     */
    private void showReviews() {
        if (AppUtils.isNetworkConnected(getContext())) {
            ((BizBaseActivity) getActivity()).openPopupAnimated("");
            LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
            // With attachToRoot true, inflate returns popupData itself, so the lookups below
            // search the whole popup content.
            LinearLayout reviewsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.frame_reviews, popupData, true);

            ImageView closePopupButton = (ImageView) getActivity().findViewById(R.id.btnClosePopUp);
            closePopupButton.setVisibility(View.VISIBLE);
            closePopupButton.setOnClickListener(this);
            AppUtils.setTint(closePopupButton, Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));

            LinearLayout rounded = (LinearLayout) getActivity().findViewById(R.id.roundedLayout);
            LayerDrawable bgDrawable = (LayerDrawable) rounded.getBackground();
            bgDrawable.setColorFilter(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor1()), PorterDuff.Mode.SRC_IN);

            ((TextView) reviewsLayout.findViewById(R.id.header)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));

            reviewList = (RecyclerView) reviewsLayout.findViewById(R.id.listBtnList);

            noContentText = (TextView) reviewsLayout.findViewById(R.id.noContent);
            noContentText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));

            // The response returns through onResult(int, String), which hands it to bindReviews.
            apiClass mTask = new apiClass(613, this, getContext());
            ((BizBaseActivity) getActivity()).showProgress("");

            mTask.execute(new String[]{String.format("%s/api/user_api.php?action=getReviews&bizid=%s&cr_mod_id=%s&cr_item_id=%s&cr_item_type=%s&cr_row_id=%s",
                    AppUtils.getPreference("paptapUrl", getContext()), BizDataManager.AppSettings.bizInfo.getBizId(), modId, parentData.getExternalId(),
                    parentData.getExternalType(), parentData.getRowId()), BizDataManager.AppSettings.bizInfo.getBizId()});
        } else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getString(R.string.menu_label_230), "error");
        }
    }

    /**
     * Fills the review list from the JSON response; unparsable data is treated as an empty array.
     */
    private void bindReviews(String data) {
        JSONArray objReviews = new JSONArray();
        try {
            objReviews = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<Review> reviews = BizLoader.parseReviews(objReviews);

        // No reviews shows the no-content text and hides the list, but the adapter is still
        // attached.
        if (reviews.size() == 0) {
            noContentText.setVisibility(View.VISIBLE);
            reviewList.setVisibility(View.GONE);
        }

        // Review taps and long taps are accepted but do nothing.
        ReviewListAdapter reviewListAdapter = new ReviewListAdapter(activity, reviews, R.layout.layout_review_list, new ReviewListAdapter.OnReviewClickListener() {
            @Override
            public void onReviewClick(Review item) {
            }
        }, new ReviewListAdapter.OnReviewLongClickListener() {
            @Override
            public void onReviewLongClick(Review item) {
            }
        });

        reviewList.setLayoutManager(new LinearLayoutManager(getContext()));
        reviewList.setAdapter(reviewListAdapter);
    }

    /**
     * Resets every option of the element that owns the clear link to the unselected look.
     */
    private void clearAttributeSelection(View v) {
        // Relies on the element layouts: the link's grandparent's second child is a
        // HorizontalScrollView wrapping the color options, or a LinearLayout holding the text
        // option rows.
        View parentLayout = (View) v.getParent().getParent();
        View container = ((LinearLayout) parentLayout).getChildAt(1);
        if (container instanceof HorizontalScrollView) {
            LinearLayout mainRoot = (LinearLayout) ((HorizontalScrollView) container).getChildAt(0);
            recolorCategories(mainRoot);
        } else if (container instanceof LinearLayout) {
            LinearLayout mainRoot = (LinearLayout) container;
            recolorTextViews(mainRoot);
        }
    }

    /**
     * Fetches the customer's own review with code 614 for the rate popup; customers without a
     * stored phone are sent to signup.
     */
    private void loadMyReview() {
        if (!CustomerService.hasCustomerPhone(BizDataManager.AppSettings.bizInfo.getBizId())) {
            ((BizBaseActivity) getActivity()).showSignupRequired();
            return;
        }

        if (AppUtils.isNetworkConnected(getContext())) {
            apiClass mTask = new apiClass(614, this, getContext());
            ((BizBaseActivity) getActivity()).showProgress("");

            mTask.execute(new String[]{String.format("%s/api/user_api.php?action=getSingleReview&bizid=%s&cr_mod_id=%s&cr_item_id=%s&cr_item_type=%s&cr_row_id=%s",
                    AppUtils.getPreference("paptapUrl", getContext()), BizDataManager.AppSettings.bizInfo.getBizId(), modId, parentData.getExternalId(),
                    parentData.getExternalType(), parentData.getRowId()), BizDataManager.AppSettings.bizInfo.getBizId()});
        } else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getString(R.string.menu_label_230), "error");
        }
    }

    /**
     * Opens the rate popup prefilled with the customer's existing review, using theme colors and
     * an avatar.
     */
    private void showRatePopup(String data) {
        JSONObject obj = new JSONObject();
        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unparsable data leaves an empty JSONObject for the parser, and the rating below throws
        // if its score is not numeric.
        Review review = BizLoader.parseReview(obj);
        ((BizBaseActivity) getActivity()).showPopup("");
        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
        popupLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.page_popup_rank, popupData, true);

        // In this popup the btnMakePurchase view is the submit button; onClick routes it to
        // submitReview.
        LinearLayout btnPurchase = (LinearLayout) popupLayout.findViewById(R.id.btnMakePurchase);
        btnPurchase.setOnClickListener(this);
        btnPurchase.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getAccentColor()));

        RatingBar progressBar = (RatingBar) popupLayout.findViewById(R.id.rateRating);
        progressBar.setRating(Float.parseFloat(review.getRateScore()));

        ImageView ratePic = (ImageView) popupLayout.findViewById(R.id.ratePic);

        LayerDrawable stars = (LayerDrawable) progressBar.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor3()), PorterDuff.Mode.SRC_ATOP);

        ((EditText) popupLayout.findViewById(R.id.textBox)).setText(review.getRateReviewText());

        ((EditText) popupLayout.findViewById(R.id.textBox)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
        popupLayout.findViewById(R.id.textBox).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor4()));
        popupLayout.findViewById(R.id.border).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
        popupLayout.findViewById(R.id.ratingWrapper).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor4()));
        ((TextView) popupLayout.findViewById(R.id.textLabel)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));

        TextView mainLabel = (TextView) popupLayout.findViewById(R.id.mainLabel);
        mainLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getThemeColor2()));
        mainLabel.setText(getResources().getString(R.string.write_review));

        // Without a review image the picture comes from the local customer record, falling back to
        // the default avatar.
        if (review.getUsrImage().isEmpty()) {
            String url = "";

            Cursor cursor = null;
            try {
                // A failed query leaves url empty, which still goes through the image path; only a
                // null column value uses the avatar directly.
                cursor = CustomerService.queryCustomer(BizDataManager.AppSettings.bizInfo.getBizId(), DeviceInfo.deviceId);
                url = cursor.getString(cursor.getColumnIndex("cust_pic"));
            } catch (Exception ex) {

            } finally {
                if (cursor != null) cursor.close();
            }

            if (url != null) {
                String fullUrl = String.format("%s/%s/%s", AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.bizInfo.getBizId(), url);
                url = AppUtils.chooseUrl(fullUrl, url);
                imageLoader.displayImageWithFallback(url, activity, ratePic, String.format("customers/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 30, 30, R.drawable.avatar);
            } else {
                ratePic.setImageResource(R.drawable.avatar);
            }
        } else {
            Picasso.with(getContext())
                    .load(review.getUsrImage())
                    .into(ratePic);
        }
    }

    /**
     * Posts the popup's rating and text with request code 615; a zero rating is refused with a
     * toast.
     */
    private void submitReview() {
        if (AppUtils.isNetworkConnected(getContext())) {
            RatingBar userRatingBar = (RatingBar) popupLayout.findViewById(R.id.rateRating);
            float rating = userRatingBar.getRating();
            String text = ((EditText) popupLayout.findViewById(R.id.textBox)).getText().toString();

            if (rating == 0) {
                AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_rating), "error", false);
                return;
            }

            JSONObject postData = new JSONObject();

            try {
                postData.put("bizid", BizDataManager.AppSettings.bizInfo.getBizId());
                postData.put("cr_mod_id", modId);
                postData.put("cr_item_id", parentData.getExternalId());
                postData.put("cr_item_type", parentData.getExternalType());
                postData.put("cr_row_id", parentData.getRowId());
                postData.put("cr_rating", rating);
                postData.put("cr_text", text);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The post fields are encoded into a query string sent as the request body; the null
            // second argument leaves the biz id slot empty.
            String rawPostData = DeviceInfo.toQueryString(postData, true);

            apiClass mTask = new apiClass(615, this, getContext());
            ((BizBaseActivity) getActivity()).showProgress("");

            mTask.execute(new String[]{String.format("%s/api/user_api.php?action=setReview", AppUtils.getPreference("paptapUrl", getContext())), null, rawPostData});
        } else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), errorMessage, "error");
        }
    }

    /**
     * The base class handles the view first; each id check below is independent, so a view is
     * matched by at most its own branch.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.reviewList) {
            showReviews();
        }

        if (v.getId() == R.id.btnClosePopUp) {
            ((BizBaseActivity) getActivity()).closePopup();
        }

        if (v.getId() == R.id.buttonRate) {
            loadMyReview();
        }

        if (v.getId() == R.id.btnMakePurchase) {
            submitReview();
        }

        // The bottom action button needs a network connection, hides the bottom bar, then opens a
        // screen chosen by parentData's external type.
        if (v.getId() == R.id.btnSaveMainLayout) {
            if (!AppUtils.isNetworkConnected(activity)) {
                AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
                return;
            }

            getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.bottom_shade).setVisibility(View.GONE);

            Bundle bundle = new Bundle();

            switch (parentData.getExternalType()) {
                case "product":
                    bundle.putString("biz_id", BizDataManager.AppSettings.bizInfo.getBizId());
                    bundle.putString("biz_num_mod", BizDataManager.AppSettings.getBizNumMod());
                    bundle.putString("modID", "9");
                    bundle.putString("biz_mod_mod_name", parentData.getHeader());
                    bundle.putString("ms_level_no", "2");
                    bundle.putString("md_parent", String.valueOf(parentData.getExternalId()));
                    bundle.putString("ms_view_type", "Info");
                    // frompush "1" with modID "9" makes the new page's loadData take the push path
                    // and select the product's first level.
                    bundle.putString("frompush", "1");
                    bundle.putString("row_id", String.valueOf(parentData.getExternalId()));

                    ((BizBaseActivity) getActivity()).openScreenReplacing(bundle, true, true);
                    break;
                case "employee":
                    bundle.putString("Label", parentData.getHeader());
                    bundle.putString("Layout", "event");
                    bundle.putString("ms_view_type", "Calendar");

                    bundle.putString("modID", "17");
                    bundle.putString("biz_id", BizDataManager.AppSettings.bizInfo.getBizId());
                    bundle.putString("biz_num_mod", "0");
                    // Employee and service differ only in which preselection carries the external
                    // id; the other is "-1".
                    bundle.putString("preSelectedMeetingTypeId", "-1");
                    bundle.putString("preSelectedEmployeeId", String.valueOf(parentData.getExternalId()));
                    bundle.putString("biz_mod_mod_name", parentData.getHeader());
                    if (getActivity() != null) ((BizBaseActivity) getActivity()).openScreen(bundle);
                    break;
                case "service":
                    bundle.putString("Label", parentData.getHeader());
                    bundle.putString("Layout", "event");
                    bundle.putString("ms_view_type", "Calendar");

                    bundle.putString("modID", "17");
                    bundle.putString("biz_id", BizDataManager.AppSettings.bizInfo.getBizId());
                    bundle.putString("biz_num_mod", "0");
                    bundle.putString("preSelectedMeetingTypeId", String.valueOf(parentData.getExternalId()));
                    bundle.putString("preSelectedEmployeeId", "-1");
                    bundle.putString("biz_mod_mod_name", parentData.getHeader());
                    if (getActivity() != null) ((BizBaseActivity) getActivity()).openScreen(bundle);
                    break;
                case "class":
                    // The class is fetched through ScheduleApi, which answers through
                    // onResult(int, Object); only request code 616 is handled there.
                    new ScheduleApi(getActivity(), this).fetchSingleClass(String.valueOf(parentData.getExternalId()), BizDataManager.AppSettings.bizInfo.getBizId());
                    break;
            }
        }
    }

    /**
     * Turns the fetched class JSON into a PTCalendarClass and opens its info screen; bad JSON is
     * only logged.
     */
    @Override
    public void onResult(int requestCode, Object data) {
        if (requestCode == 616) {
            try {
                JSONObject obj = new JSONObject(data.toString());
                PTCalendarClass calendarClass = ScheduleApi.parseClass(obj, null, null);

                Bundle bundle = new Bundle();
                bundle.putString("Label", calendarClass.getClassName());
                bundle.putString("Layout", "class");
                bundle.putString("ms_view_type", "Class_Info");

                bundle.putString("modID", this.modId);
                bundle.putString("biz_id", this.bizId);
                bundle.putString("biz_num_mod", this.bizNumMod);
                // Escaped quotes in the class name are unescaped for the screen title.
                bundle.putString("biz_mod_mod_name", calendarClass.getClassName().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                bundle.putSerializable("card_data", calendarClass);
                ((BizBaseActivity) getActivity()).openScreen(bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses the web views, restores the app bar height saved in onResume and, in layout "1",
     * shows the menu again unless an item went to the cart.
     */
    @Override
    public void onPause() {
        if (webView != null) webView.onPause();

        if (webViewSecondary != null) webViewSecondary.onPause();

        if (modId.equals("3")) {
            AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
            params.height = appBarHeight;
        }
        // cartAdded keeps the menu hidden while navigating to the cart.
        if (((BizBaseActivity)getActivity()).layoutType.equals("1") && !cartAdded) showMenu();
        super.onPause();
    }

    /**
     * Undoes the activity changes made in onCreateView and renderShopButton once the fragment
     * leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (modId.equals("9") || modId.equals("3") || modId.equals("29")) {
            showListButtons();
            if (getActivity() != null) {
                LinearLayout space = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
                if (space != null) space.setVisibility(View.VISIBLE);
            }
        }

        // The try keeps a missing view or activity from throwing out of onDetach.
        try {
            getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.bottom_shade).setVisibility(View.GONE);

            getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * For modId "3", saves the app bar's height and enlarges it to 220 dp until onPause writes the
     * saved value back.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (modId.equals("3") && getActivity() != null) {
            AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
            appBarHeight = params.height;
            params.height = AppUtils.dpToPx(220);
        }
    }

    /**
     * Handles apiClass and downloadClass results by request code after closing the progress
     * dialog.
     */
    @Override
    public void onResult(int requestCode, String data) {
        super.onResult(requestCode, data);

        if (getActivity() != null) ((BizBaseActivity) getActivity()).dismissProgress();

        // Code 88 is the PDF download; a null path means it failed and shows a communication
        // error.
        if (requestCode == 88) {
            if (data != null)
                DocumentManager.openFile(data, "pdf", getActivity());
            else
                AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }

        if (requestCode == 613) {
            bindReviews(data);
        }

        if (requestCode == 614) {
            showRatePopup(data);
        }

        // Code 615 confirms the saved review and copies the new average into the rating bar and
        // score text before closing the popup.
        if (requestCode == 615) {
            Toast.makeText(getActivity(), getResources().getString(R.string.review_saved), Toast.LENGTH_LONG).show();

            try {
                JSONObject newReview = new JSONObject(data);
                RatingBar progressBar = (RatingBar) getActivity().findViewById(R.id.bizinfoRating);
                // The response's "average" field drives both the stars and the text; a missing
                // field is only logged and the popup still closes.
                progressBar.setRating(Float.parseFloat(newReview.getString("average")));

                TextView reviewScore = (TextView) getActivity().findViewById(R.id.reviewScore);
                reviewScore.setText(newReview.getString("average"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((BizBaseActivity) getActivity()).closePopup();
        }
    }

    /**
     * Tag attached to each attribute option view: attrId is the attribute's row id, index the
     * value's position in that attribute's value list.
     */
    public static class ItemTag {
        public String attrId;
        public int index;
    }
}
