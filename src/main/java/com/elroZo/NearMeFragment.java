/*
 * Shows nearby businesses of a market on a map, with an optional sub-category filter and a
 * slide-up panel for the business whose marker is tapped. On Kindle Fire devices it uses the
 * Amazon map fragment, and on other devices it uses a Google map that becomes ready
 * asynchronously. Both paths end in applyCategoryFilter, which requests businesses from the server
 * (callback 6) or reuses the cached list. onResult parses the reply into bizObjects and calls
 * showMarkers, which adds a logo pin per business and records each marker's index in bizObjects
 * for showBizInfo. The category popup loads its list once (callback 7) and reuses it on later
 * opens.
 */
package com.elroZo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.elements.MarketJsonParser;
import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.MapWrapper;
import com.amazon.geo.mapsv2.model.LatLng;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.paptap.pt318311.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearMeFragment extends LoadingStatusFragment implements View.OnClickListener, OnMapReadyCallback, devTools.ResultListener {
    /**
     * Set only on the Kindle path. When it is non-null, showMarkers draws the Amazon markers.
     */
    MapFragment mapFragment;
    MapWrapper amazonMap;
    /**
     * Stays null until onMapReady runs, so showMarkers skips the Google branch if it is called
     * before the map is ready.
     */
    GoogleMap googleMap;
    RecyclerView categoryList;
    /**
     * Category list cached after the first fetch. While it is null, opening the popup sends a
     * request.
     */
    ArrayList<CategoryObject> categories;
    CategoryAdapter2 categoryAdapter;
    /**
     * Businesses from the most recent nearMe reply, in server order. Marker click indices point
     * into this list. While it is null, the next filter call always fetches.
     */
    ArrayList<MarketBizObject> bizObjects;
    FloatingActionButton fab;
    View popupView;

    private RelativeLayout labelWrapper;
    private TextView categoryNameText;

    /**
     * distance is the raw USR_DISTANCE setting, sent to the server and parsed as an integer for
     * the circle radius. distanceUnit is sent as the unit parameter.
     */
    private String distance = "0", distanceUnit = "km";
    /**
     * 1 for km and 1.6 for miles. It turns the setting into metres for the radius, and turns
     * measured km back into the display unit.
     */
    private double distanceFactor = 1;

    /**
     * 0 means no category filter. Because these are fragment fields, the choice survives
     * rebuilding the view in onCreateView.
     */
    int categoryId = 0;
    String categoryName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view kept on the activity is detached from any earlier parent before a new one is
        // inflated and stored in its place.
        if (((MarketActivity) getActivity()).anchorView != null) {
            ViewGroup parent = (ViewGroup) ((MarketActivity) getActivity()).anchorView.getParent();
            if (parent != null) parent.removeView(((MarketActivity) getActivity()).anchorView);
        }

        // If inflation throws, the exception is swallowed and anchorView keeps whatever view it
        // held before.
        try {
            if (AppUtils.isKindleFire()) {
                ((MarketActivity) getActivity()).anchorView = inflater.inflate(R.layout.market_nearme_amazon, container, false);
            } else {
                ((MarketActivity) getActivity()).anchorView = inflater.inflate(R.layout.market_nearme, container, false);
            }
        } catch (Exception e) {
        }

        // rootView points at the same view this method returns, so the later findViewById lookups
        // search the freshly inflated layout.
        rootView = ((MarketActivity) getActivity()).anchorView;

        // Distance settings are read from the settings row the helper's cursor exposes. A
        // USR_DISTANCE_TYPE of "1" switches to miles with a factor of 1.6. Any other value keeps
        // km and 1.
        Cursor cursor = new DatabaseHelper(getContext()).rawQuery("select * from tbl_settings");

        distance = cursor.getString(cursor.getColumnIndex("USR_DISTANCE"));
        if (cursor.getString(cursor.getColumnIndex("USR_DISTANCE_TYPE")).equals("1")) {
            distanceUnit = "mile";
            distanceFactor = 1.6;
        }
        cursor.close();

        // The filter button belongs to the activity, not to this view, so it is looked up through
        // getActivity. It gets the market colour on a white background.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_filter_fb)).getBitmap();
        bitmap = AppUtils.tintBitmap(bitmap, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));

        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setImageBitmap(bitmap);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));

        // when category button is clicked
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the no-internet state is shown and the popup never opens.
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    showNoInternet(false);
                    return;
                }

                ((MarketActivity) getActivity()).showPopup("");
                // Because attachToRoot is true, inflate returns llPopup itself. The popupView
                // lookups that follow therefore search the whole popup container.
                LinearLayout llPopup = (LinearLayout) getActivity().findViewById(R.id.popupData);
                popupView = inflater.inflate(R.layout.market_popup_categories, llPopup, true);

                TextView buttonClear = (TextView) popupView.findViewById(R.id.buttonClear);
                buttonClear.setTextColor(Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));

                // Clear appears only while a category filter is active.
                if (categoryId == 0) {
                    buttonClear.setVisibility(View.GONE);
                } else {
                    buttonClear.setVisibility(View.VISIBLE);
                }

                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id and name are reset before the forced reload with subCatId 0,
                        // which asks the server for all nearby businesses again.
                        categoryId = 0;
                        categoryName = "";

                        applyCategoryFilter(0, true);
                        ((MarketActivity) getActivity()).hidePopup();
                    }
                });

                categoryList = (RecyclerView) popupView.findViewById(R.id.listBtnList);

                // The first open fetches categories, and onResult routes callback 7 to
                // setupCategoryList. Later opens rebuild the adapter from the cached list.
                if (categories == null) {
                    new apiClass(7, NearMeFragment.this, getActivity()).execute(String.format("%s/" + "api/" + "app_market.php?" + "action=%s",
                            AppUtils.getPreference("paptapUrl", getActivity()), "getSubCategoryList"), null);
                } else {
                    setupCategoryList(null);
                }
            }
        });

        ImageView closeCatLabel = (ImageView) rootView.findViewById(R.id.closeCatLabel);
        AppUtils.setTint(closeCatLabel, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));

        // Closing the label forces an unfiltered reload. Passing id 0 also makes
        // applyCategoryFilter clear categoryId and categoryName.
        closeCatLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCategoryFilter(0, true);
            }
        });

        labelWrapper = (RelativeLayout) rootView.findViewById(R.id.labelWrapper);
        categoryNameText = (TextView) rootView.findViewById(R.id.categoryNameText);

        // Shows the label again for a category kept from an earlier view. Its text is filled in
        // once applyCategoryFilter runs from the map setup.
        if (categoryId != 0) {
            labelWrapper.setVisibility(View.VISIBLE);
        }

        // On Kindle the filter is applied inside setupMap. Otherwise it waits for onMapReady.
        setupMap();

        return ((MarketActivity) getActivity()).anchorView;
    }

    /**
     * A non-null res replaces the cached categories, and null reuses them. Either way categoryList
     * must already point at the current popup's list, which the filter button's click handler
     * assigns before this runs.
     */
    private void setupCategoryList(JSONArray res) {
        if (res != null)
            categories = MarketJsonParser.parseSubCategories(res);

        categoryAdapter = new CategoryAdapter2(getActivity(), categories, R.layout.market_list_layout, new CategoryAdapter2.CategoryClickListener() {
            @Override
            public void onCategoryClick(CategoryObject obj) {
                // The name is stored before applyCategoryFilter because that method copies
                // categoryName into the label.
                categoryId = obj.getId();
                categoryName = obj.getName();
                applyCategoryFilter(obj.getId(), true);
                ((MarketActivity) getActivity()).hidePopup();
            }
        });

        // Passes the current filter so the adapter knows which category is selected.
        categoryAdapter.selectedCategoryId = categoryId;
        categoryAdapter.market = ((MarketActivity) getActivity()).marketObject;

        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryList.setAdapter(categoryAdapter);
    }

    /**
     * Kindle devices use the Amazon MapFragment from the activity's fragment manager. If it is
     * missing, nothing more happens. Other devices get the Google map through getMapAsync, which
     * calls onMapReady later.
     */
    private void setupMap() {
        if (AppUtils.isKindleFire()) {
            mapFragment =
                    (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.mapview);

            if (mapFragment != null) {
                amazonMap = mapFragment.getMap();

                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Location myLocation = null;

                // Picks the most accurate last known fix among the enabled providers, where a
                // smaller accuracy value wins. If neither location permission is granted, the
                // method returns here, before the camera and filter steps.
                for (String provider : locationManager.getProviders(true)) {

                    if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    Location location = locationManager.getLastKnownLocation(provider);

                    if (location != null && (myLocation == null || location.getAccuracy() < myLocation.getAccuracy())) {
                        myLocation = location;
                    }
                }

                amazonMap.setMyLocationEnabled(true);

                // The chosen location is checked only to log a warning when none was found.
                if (myLocation == null) {
                    Log.w("ActionPopUp Worning", "Could not obtain location");
                }

                amazonMap.setMyLocationEnabled(true);

                // The camera is centred on DeviceInfo's stored coordinates at zoom 12.
                final LatLng position = new LatLng(DeviceInfo.latitude, DeviceInfo.longitude);

                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(position, 12f);
                amazonMap.animateCamera(center);

                // Reapplies any category chosen before the view was rebuilt. It is not forced, so it
                // fetches only if bizObjects is still null.
                filterByCategory(categoryId);

                // The radius circle is drawn 2 s later. By then the fragment may be detached,
                // hence the getActivity check. For example, a setting of 5 in miles gives 5 * 1000
                // * 1.6 = 8000 m.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        double radius = Integer.parseInt(distance) * 1000 * distanceFactor;
                        AppUtils.drawCircle(getActivity(), amazonMap, position, radius, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));
                    }
                }, 2000L);
            }
        } else {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(this);
        }
    }

    /**
     * Non-forced form of applyCategoryFilter: it fetches only when no businesses are cached yet.
     */
    private void filterByCategory(int id) {
        applyCategoryFilter(id, false);
    }

    /**
     * forceLoad true always sends a new request, while false redraws from bizObjects once they
     * exist. Category filtering is done by the server through subCatId. showMarkers draws
     * bizObjects exactly as they are.
     */
    private void applyCategoryFilter(int id, boolean forceLoad) {
        // Offline, the fab is hidden and the label, the fields and the markers are left as they
        // were.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            fab.setVisibility(View.GONE);
            showNoInternet(false);
            return;
        }

        // handle label visibility
        if (id == 0) {
            labelWrapper.setVisibility(View.GONE);
            categoryName = "";
            categoryId = 0;
        } else {
            // Callers must set categoryName before passing a non-zero id, because the label shows
            // that field.
            labelWrapper.setVisibility(View.VISIBLE);
            categoryNameText.setText(categoryName);
        }

        // download businesses
        if (bizObjects == null || forceLoad == true) {
            ((MarketActivity) getActivity()).showLoading();
            // The reply comes back as callback 6, which onResult parses into bizObjects before
            // calling showMarkers.
            new apiClass(6, NearMeFragment.this, getActivity()).execute(String.format("%s/" + "api/" + "app_market.php?" + "action=%s&" + "subCatId=%s&distance=%s&unit=%s",
                    AppUtils.getPreference("paptapUrl", getActivity()), "nearMe", id, distance, distanceUnit), null);
        } else {
            showMarkers();
        }
    }

    /**
     * Clears the active map and redraws the radius circle, then adds one logo pin per business.
     * Only one branch applies, depending on which map field is set.
     */
    private void showMarkers() {
        // marker id -> index in bizObjects
        final HashMap markerIds = new HashMap();
        // Logos are resized to 73% of the marker drawable's width, the same size createMarkerIcon
        // reserves for them. A 100 px pin gives 73 px logos.
        int size = (int) (((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_marker)).
                getBitmap().getWidth() * .73);

        if (googleMap != null) {
            // clear also removes the previous circle, so the circle is redrawn below, after 2 s. A
            // non-numeric distance or a detached activity makes that step quietly do nothing.
            googleMap.clear();

            Handler handler = new Handler();
            final com.google.android.gms.maps.model.LatLng position = new com.google.android.gms.maps.model.LatLng(DeviceInfo.latitude, DeviceInfo.longitude);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        double radius = Integer.parseInt(distance) * 1000 * distanceFactor;
                        AppUtils.drawCircle(getActivity(), googleMap, position, radius, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));
                    } catch (Exception e) {
                    }
                }
            }, 2000L);

            int i = -1;
            for (MarketBizObject obj : bizObjects) {
                i++;
                final int finalI = i;
                final MarketBizObject finalObj = obj;
                final ImageView iconView = new ImageView(getContext());

                // Markers are added only once the logo image has loaded. They appear in whatever
                // order the images arrive, and a business whose image fails (onError) gets no marker
                // at all.
                Picasso.with(getContext()).load(obj.getBizIcon()).resize(size, size).into(iconView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // A business without both coordinates gets no marker even when its image
                        // loads.
                        if (AppUtils.isEmptyOrNull(finalObj.getLatitude()) || AppUtils.isEmptyOrNull(finalObj.getLongitude())) return;
                        double latitude = Double.parseDouble(finalObj.getLatitude());
                        double longitude = Double.parseDouble(finalObj.getLongitude());

                        com.google.android.gms.maps.model.LatLng pos = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
                        BitmapDrawable drawable = (BitmapDrawable) iconView.getDrawable();

                        MarkerOptions marker = new MarkerOptions()
                                .position(pos)
                                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(createMarkerIcon(drawable.getBitmap())));

                        // The listener belongs to the whole map and is replaced on each marker
                        // add. Every version looks up the tapped marker's index in the shared
                        // markerIds map. Returning false leaves the map's default marker handling
                        // in place after the panel opens.
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                                int i = Integer.parseInt((String) markerIds.get(marker.getId()));
                                showBizInfo(i);

                                return false;
                            }
                        });

                        com.google.android.gms.maps.model.Marker addedMarker = googleMap.addMarker(marker);

                        // A marker id exists only after addMarker, so the index is recorded here
                        // and parsed back to an int in the listener.
                        markerIds.put(addedMarker.getId(), String.valueOf(finalI));
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        }

        // amazon markers
        if (mapFragment != null) {
            // Unlike the Google branch, the circle is redrawn at once after clear, with its errors
            // swallowed the same way.
            amazonMap.clear();
            try {
                double radius = Integer.parseInt(distance) * 1000 * distanceFactor;
                AppUtils.drawCircle(getActivity(), amazonMap, new LatLng(DeviceInfo.latitude, DeviceInfo.longitude), radius, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));
            } catch (Exception e) {
            }

            int i = -1;
            for (MarketBizObject obj : bizObjects) {
                i++;
                final int finalI = i;
                final MarketBizObject finalObj = obj;
                final ImageView iconView = new ImageView(getContext());

                Picasso.with(getContext()).load(obj.getBizIcon()).resize(size, size).into(iconView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The Amazon branch follows the same rules as the Google one: no
                        // coordinates means no marker, the listener applies to the whole map, and
                        // the index is recorded after the add.
                        if (AppUtils.isEmptyOrNull(finalObj.getLatitude()) || AppUtils.isEmptyOrNull(finalObj.getLongitude())) return;
                        double latitude = Double.parseDouble(finalObj.getLatitude());
                        double longitude = Double.parseDouble(finalObj.getLongitude());

                        LatLng pos = new LatLng(latitude, longitude);
                        BitmapDrawable drawable = (BitmapDrawable) iconView.getDrawable();

                        com.amazon.geo.mapsv2.model.MarkerOptions marker = new com.amazon.geo.mapsv2.model.MarkerOptions()
                                .position(pos)
                                .icon(com.amazon.geo.mapsv2.model.BitmapDescriptorFactory.fromBitmap(createMarkerIcon(drawable.getBitmap())));

                        amazonMap.setOnMarkerClickListener(new MapWrapper.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(com.amazon.geo.mapsv2.model.Marker marker) {
                                int i = Integer.parseInt((String) markerIds.get(marker.getId()));
                                showBizInfo(i);

                                return false;
                            }
                        });

                        com.amazon.geo.mapsv2.model.Marker addedMarker = amazonMap.addMarker(marker);

                        markerIds.put(addedMarker.getId(), String.valueOf(finalI));
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        }
    }

    /**
     * Builds a pin-sized ARGB_8888 bitmap and draws the pin tinted in the market colour, then
     * draws the logo over it. The logo is drawn at its own size, so callers pass it already
     * resized to 73% of the pin width.
     */
    private Bitmap createMarkerIcon(Bitmap userLogo) {
        Bitmap pin = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_marker)).getBitmap();
        pin = AppUtils.tintBitmap(pin, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));

        Bitmap result = Bitmap.createBitmap(
                pin.getWidth(),
                pin.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        // The offset centres the logo inside the pin, on both axes, by the same amount. For
        // example, a 100 px pin gives a logo size of 73 and an offset of (100 - 73) / 2 = 13
        // (truncated to int), so the 73 px logo is drawn at (13, 13).
        double logoSize = pin.getWidth() * .73;
        int logoOffset = (int) ((pin.getWidth() - logoSize) / 2);

        canvas.drawBitmap(pin, 0, 0, null);
        canvas.drawBitmap(userLogo, logoOffset, logoOffset, null);

        return result;
    }

    /**
     * index must be valid in bizObjects, and the marker listeners pass it from markerIds. The
     * panel views are reused for every business, so each action is either wired up or has its
     * listener set to null and is greyed out. This keeps a previous business's action from
     * lingering.
     */
    private void showBizInfo(final int index) {
        final MarketBizObject biz = bizObjects.get(index);

        final TextView bizName = (TextView) rootView.findViewById(R.id.bizName);
        final TextView bizAddress = (TextView) rootView.findViewById(R.id.bizAddress);
        final TextView bizDistance = (TextView) rootView.findViewById(R.id.bizDistance);
        final TextView buttonInfo = (TextView) rootView.findViewById(R.id.buttonInfo);
        final TextView goLabel = (TextView) rootView.findViewById(R.id.goLabel);
        final TextView callLabel = (TextView) rootView.findViewById(R.id.callLabel);
        final TextView textLabel = (TextView) rootView.findViewById(R.id.textLabel);
        final ImageView btnClosePopUp = (ImageView) rootView.findViewById(R.id.btnClosePopUp);
        final ImageView locationIcon = (ImageView) rootView.findViewById(R.id.locationIcon);
        final ImageView callIcon = (ImageView) rootView.findViewById(R.id.callIcon);
        final ImageView textIcon = (ImageView) rootView.findViewById(R.id.textIcon);
        final LinearLayout golocation = (LinearLayout) rootView.findViewById(R.id.bizGolocation);
        final LinearLayout callLayout = (LinearLayout) rootView.findViewById(R.id.bizCall);
        final LinearLayout smsLayout = (LinearLayout) rootView.findViewById(R.id.bizSms);
        RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.bizinfoRating);

        // Float.parseFloat throws if the rating string is not numeric.
        ratingBar.setRating(Float.parseFloat(biz.getUserRating()));

        // Layer 2 of a RatingBar's progress LayerDrawable is the filled-star layer, so only the
        // filled stars take the market colour.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()),
                PorterDuff.Mode.SRC_ATOP);

        buttonInfo.setTextColor(Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(getActivity())) {
                    openMainApp(biz);
                } else {
                    showNoInternet(false);
                }
            }
        });

        AppUtils.setTint(btnClosePopUp, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));

        bizName.setText(biz.getName());
        bizAddress.setText(biz.getAddress());
        btnClosePopUp.setOnClickListener(this);

        // Blank by default, so missing or unparsable coordinates leave no distance text.
        bizDistance.setText("");

        if (!AppUtils.isEmptyOrNull(biz.getLatitude()) && !AppUtils.isEmptyOrNull(biz.getLongitude())) {
            try {
                float[] result = new float[1];
                // distanceBetween writes the distance in metres into result[0]. It is divided into
                // km and then by distanceFactor (miles) for display.
                Location.distanceBetween(Double.parseDouble(biz.getLatitude()), Double.parseDouble(biz.getLongitude()), DeviceInfo.latitude,
                        DeviceInfo.longitude, result);

                // Example: 8000 m gives 8 km, and in miles 8 / 1.6 = 5, shown as "5.00" plus the
                // miles-away string. Locale.US keeps a dot as the decimal separator.
                double distance = (result[0] / 1000.0f) / distanceFactor;
                bizDistance.setText(String.format(Locale.US, "%.2f %s", distance, distanceUnit.equals("km") ? getActivity().getResources().getString(R.string.kmaway) : getActivity().getResources().getString(R.string.milesaway)));
            } catch (Exception e) {
            }

            goLabel.setTextColor(Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));
            AppUtils.setTint(locationIcon, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));

            golocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a geo: URI with the trimmed coordinates and the address as the query,
                    // for any app that handles map links.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(String.format("geo:%s,%s?q=%s",
                                    biz.getLatitude().trim(), biz.getLongitude().trim(), biz.getAddress())));
                    startActivity(intent);
                }
            });
        } else {
            golocation.setOnClickListener(null);
            goLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.market_gray_color));
            AppUtils.setTint(locationIcon, ContextCompat.getColor(getContext(), R.color.market_gray_color));
        }

        // The phone number goes into a tel: URI opened with ACTION_VIEW. If no app can handle it,
        // an error toast appears instead.
        if (!AppUtils.isEmptyOrNull(biz.getCall())) {
            callLabel.setTextColor(Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));
            AppUtils.setTint(callIcon, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));

            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_VIEW);
                        callIntent.setData(Uri.parse(String.format("tel:%s", biz.getCall())));
                        startActivity(callIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        AppUtils.showToastDefault(getActivity(),
                                (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id),
                                v.getResources().getString(R.string.menu_label_39), "error");
                    }
                }
            });
        } else {
            callLayout.setOnClickListener(null);
            callLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.market_gray_color));
            AppUtils.setTint(callIcon, ContextCompat.getColor(getContext(), R.color.market_gray_color));
        }

        // Same handling as the call action, using an sms: URI and a different error message.
        if (!AppUtils.isEmptyOrNull(biz.getSms())) {
            textLabel.setTextColor(Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));
            AppUtils.setTint(textIcon, Color.parseColor(((MarketActivity) getActivity()).marketObject.getColor()));

            smsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setData(Uri.parse(String.format("sms:%s", biz.getSms())));
                        startActivity(smsIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        AppUtils.showToastDefault(getActivity(),
                                (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id),
                                v.getResources().getString(R.string.menu_label_29), "error");
                    }
                }
            });
        } else {
            smsLayout.setOnClickListener(null);
            textLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.market_gray_color));
            AppUtils.setTint(textIcon, ContextCompat.getColor(getContext(), R.color.market_gray_color));
        }

        // The fab stays hidden while the panel is up, and hideBizInfo brings it back.
        fab.setVisibility(View.GONE);
        Animation bottomUp = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_up);

        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.bizInfo);
        layout.startAnimation(bottomUp);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showBizInfo: it shows the fab again and slides the panel down.
     */
    private void hideBizInfo() {
        fab.setVisibility(View.VISIBLE);

        Animation bottom_down = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_down);

        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.bizInfo);
        layout.startAnimation(bottom_down);
        layout.setVisibility(View.GONE);
    }

    /**
     * Callback 6 carries a JSON array of businesses, and callback 7 carries an object whose "data"
     * array holds categories. A parse error is only printed, so the previous data stays. Each of
     * these ids is still passed to the superclass afterwards, and any other id is ignored.
     */
    @Override
    public void onResult(int callbackId, String result) {
        if (callbackId == 6) {
            try {
                JSONArray res = new JSONArray(result);
                bizObjects = MarketJsonParser.parseBizObjects(res);

                showMarkers();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            super.onResult(callbackId, result);
        }

        if (callbackId == 7) {
            try {
                JSONObject reply = new JSONObject(result);
                JSONArray res = reply.getJSONArray("data");

                setupCategoryList(res);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            super.onResult(callbackId, result);
        }
    }

    /**
     * The fab is shared with the activity and onPause hides it, so it has to be shown again here.
     */
    public void onResume() {
        fab.setVisibility(View.VISIBLE);
        super.onResume();
    }

    /**
     * Closes any open business panel and hides the fab while the fragment is not in front.
     */
    public void onPause() {
        hideBizInfo();
        fab.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The my-location layer is enabled only when either location permission is granted. The
        // rest of setup runs regardless.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // The map is stored before filterByCategory because showMarkers draws on the Google map
        // only when this field is set.
        this.googleMap = googleMap;

        com.google.android.gms.maps.model.LatLng myLoc = new com.google.android.gms.maps.model.LatLng(DeviceInfo.latitude, DeviceInfo.longitude);
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(myLoc, 12f));

        filterByCategory(categoryId);
    }

    @Override
    public void onClick(View v) {
        // Only the panel's close button is registered with this listener, in showBizInfo.
        if (v.getId() == R.id.btnClosePopUp) {
            hideBizInfo();
        }
    }
}
