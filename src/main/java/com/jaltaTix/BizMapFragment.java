/*
 * Shows one business address as a marker on a map, using an Amazon map layout on Kindle Fire
 * devices and a Google map layout elsewhere. onCreateView inflates the matching layout, reads
 * arguments, styles and collapses the header, then calls populateCategories, which stops the
 * enclosing scroll view from taking map touches. On the Amazon branch, when an address is set,
 * populateCategories geocodes it and places the marker itself. On the Google branch it asks for
 * the map asynchronously, and onMapReady does the geocoding and marker work. The mapFragment field
 * is set only on the Amazon branch and is removed again in onDestroyView.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.mapsv2.MapWrapper;
import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.model.BitmapDescriptor;
import com.amazon.geo.mapsv2.model.BitmapDescriptorFactory;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.biz.dataManagement.BizDataManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.BitmapInfoWindowAdapter;
import devTools.GoogleInfoWindowAdapter;
import devTools.ImageManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.NestedAmazonMapFragment;
import ui.objects.nestedMapFragment;

/**
 * Acts as the Google map ready callback, which populateCategories registers through getMapAsync.
 */
public class BizMapFragment extends BizBaseFragment implements OnMapReadyCallback {

	final int mode = 1;

	// Nothing fetches a geocoding answer into it, so the fallback below finds no results and keeps 0,0.
	JSONObject geoResponse = new JSONObject();
	/**
	 * Set only when the Amazon layout is in use, so a non-null value both selects the Amazon
	 * marker code in populateCategories and tells onDestroyView there is a fragment to remove.
	 */
	NestedAmazonMapFragment mapFragment;

	public BizMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view;
		
		// The same isKindleFire test decides which fragment class populateCategories casts
		// R.id.mapview to, so the two checks must agree or that cast throws ClassCastException.
		if (AppUtils.isKindleFire())
			view = inflater.inflate(R.layout.map_amazon, container, false);
		else
			view = inflater.inflate(R.layout.map, container, false);

		this.rootView = view;
		// The cast assumes the inflated view's context is the hosting Activity.
		activity = (Activity) rootView.getContext();
		this.inflater = inflater;

		// Called ahead of setHeaderText(modName) and populateCategories, both of which read
		// fragment fields.
		readArguments();

		// Setting cad color for text view and ad container
		applyThemeGradient(false);

		// Collapses the toolbar for the map screen; onPause expands it again.
		collapseToolbar();
		setHeaderText(this.modName);

		populateCategories();

		return view;
	}

	private void populateCategories() {

		// Looked up in the activity's view tree rather than in rootView; both touch listeners
		// below capture it.
		final NestedScrollView layout = (NestedScrollView) getActivity().findViewById(R.id.mainLayout);

		if (AppUtils.isKindleFire()) {
			// Found through the activity's fragment manager rather than the child one, which is
			// why onDestroyView removes it explicitly.
			mapFragment = (NestedAmazonMapFragment) getActivity().getFragmentManager().findFragmentById(R.id.mapview);

			mapFragment.setListener(new NestedAmazonMapFragment.OnTouchListener() {

				@Override
				public void onTouch() {
					// Called whenever the map is touched, so the NestedScrollView stops
					// intercepting the gesture and a drag pans the map instead of scrolling the
					// page.
					layout.requestDisallowInterceptTouchEvent(true);
				}

			});
		}

		else {
			// The Google map fragment comes from this fragment's child manager and is not kept in
			// a field, so mapFragment stays null on this branch.
			nestedMapFragment fragment = (nestedMapFragment) this.getChildFragmentManager().findFragmentById(R.id.mapview);
			fragment.setListener(new nestedMapFragment.OnTouchListener() {

				@Override
				public void onTouch() {
					layout.requestDisallowInterceptTouchEvent(true);
				}
			});

			// Returns at once; onMapReady runs later on the main thread with the ready map.
			fragment.getMapAsync(this);
		}

		// True only on the Amazon branch with a known address; otherwise control falls through to
		// dismissProgress directly.
		if (address != null && mapFragment != null) {
			
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			MapWrapper mapWrapper = mapFragment.getMap();

			Location myLocation = null;

			// Only enabled providers are queried, and the loop keeps the last known fix with the
			// smallest accuracy radius, so a 10 m GPS fix beats a 50 m network fix.
			List<String> providers = locationManager.getProviders(true);
			for (String provider : providers) {
				// If neither location permission is granted this returns from the whole method, so
				// no marker is placed and the closing dismissProgress is not reached.
				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				Location l = locationManager.getLastKnownLocation(provider);

				// A provider with no cached fix is skipped rather than compared.
				if (l == null) {
					continue;
				}
				if (myLocation == null || l.getAccuracy() < myLocation.getAccuracy()) {

					myLocation = l;
				}
			}

			// Enabling the my-location layer does not depend on a fix being found; a missing fix
			// is only logged below.
			mapWrapper.setMyLocationEnabled(true);

			if (myLocation == null) {
				Log.w("ActionPopUp Worning", "Could not obtain location");
			}

			final Geocoder geocoder = new Geocoder(this.activity, Locale.getDefault());

			double lat = 0.0;
			double lng = 0.0;

			try {

				// Asks for at most one match; an exception such as a geocoder I/O failure is
				// logged and leaves lat and lng at 0.0.
				final List<Address> list = geocoder.getFromLocationName(address, 1);
				if (list.size() > 0) {
					final Address currentLocation = list.get(0);

					// Get location
					lat = currentLocation.getLatitude();
					lng = currentLocation.getLongitude();
				}
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.e("error", e.getMessage());
			}

			// Only lat is tested, so the JSON fallback runs whenever the geocoder returned nothing
			// or threw.
			if (lat == 0.0) { // Do not get coords

				try {

					// Reads results[0].geometry.location from the stored response; a missing key
					// or an empty array throws JSONException, which is printed and leaves the
					// coordinates unchanged.
					lng = ((JSONArray) geoResponse.get("results"))// get array
																	// of
																	// results
							.getJSONObject(0) // index 0
							.getJSONObject("geometry") // go to geometry
							.getJSONObject("location") // go to location
							.getDouble("lng"); // get lng

					lat = ((JSONArray) geoResponse.get("results")).getJSONObject(0)
							                                      .getJSONObject("geometry")
							                                      .getJSONObject("location")
							                                      .getDouble("lat");

				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}

			// An address that could not be placed is said so, and no marker is put at 0,0.
			if (lat == 0.0 && lng == 0.0) {
				// The toast text is the business name followed by a string resource; progress is
				// dismissed here because the return skips the dismissProgress at the end.
				AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), String.format("%s %s",
						BizDataManager.AppSettings.bizInfo.getName(), getResources().getString(R.string.menu_label_53)), "error");
				((BizBaseActivity) getActivity()).dismissProgress();
				return;
			}

			com.amazon.geo.mapsv2.model.LatLng locationBiz = new LatLng(lat, lng);

			// Put marker of biz gps location
			ImageManager imageManager = new ImageManager(this.activity);

			Bitmap icon = null;
			try {
				// Loads the business icon scaled to 50 by 50 and cached under bizImages/<bizId>;
				// any failure is logged and leaves icon null, so the marker falls back to the
				// default pin.
				icon = imageManager.loadCachedBitmap(BizDataManager.AppSettings.bizInfo.getBizIcon(),
						                             String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 50, 50);
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.e("error", e.getMessage());
			}

			MarkerOptions markerGPS;
			if (icon != null) {
				BitmapDescriptor iconBiz = BitmapDescriptorFactory.fromBitmap(icon);

				markerGPS = (new MarkerOptions()).position(locationBiz)
						.title(BizDataManager.AppSettings.bizInfo.getName())
						.snippet(address)
						.icon(iconBiz); // Icon image
			} else
				markerGPS = (new MarkerOptions()).position(locationBiz)
						.title(BizDataManager.AppSettings.bizInfo.getName())
						.snippet(address);

			// Add marker
			mapWrapper.addMarker(markerGPS); // Add
			// Camera update
			CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(locationBiz, 14);
			// Zooms to level 14 on the business with an animation, whereas the Google branch jumps
			// there with moveCamera.
			mapWrapper.animateCamera(cameraPosition);

			// The info window adapter receives the same icon, which is null when loading failed.
			mapWrapper.setInfoWindowAdapter(new BitmapInfoWindowAdapter(getActivity().getLayoutInflater(), icon));
		}

		((BizBaseActivity) getActivity()).dismissProgress();
	}

	/**
	 * Google map counterpart of the Amazon branch, but without the geoResponse fallback.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Either permission is enough to turn on the my-location layer; without both, the method
		// still goes on to place the marker, unlike the Amazon branch.
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			googleMap.setMyLocationEnabled(true);
		
		final Geocoder geocoder = new Geocoder(this.activity, Locale.getDefault());

		double lat = 0.0;
		double lng = 0.0;

		try {

			// Same single-match lookup as the Amazon branch; a failure is logged and leaves both
			// coordinates at 0.0.
			final List<Address> list = geocoder.getFromLocationName(address, 1);
			if (list.size() > 0) {
				final Address currentLocation = list.get(0);

				// Get location
				lat = currentLocation.getLatitude();
				lng = currentLocation.getLongitude();
			}
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		// An address that could not be placed is said so, and no marker is put at 0,0.
		if (lat == 0.0 && lng == 0.0) {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), String.format("%s %s",
					BizDataManager.AppSettings.bizInfo.getName(), getResources().getString(R.string.menu_label_53)), "error");
			// No dismissProgress call is made here, since populateCategories dismisses the
			// progress itself on the Google branch.
			return;
		}

		com.google.android.gms.maps.model.LatLng locationBiz = new com.google.android.gms.maps.model.LatLng(lat, lng);

		// Put marker of biz gps location
		ImageManager imageManager = new ImageManager(this.activity);

		Bitmap icon = null;
		try {
			// Same 50 by 50 icon from the bizImages cache; it is null on failure, which gives the
			// default marker.
			icon = imageManager.loadCachedBitmap(BizDataManager.AppSettings.bizInfo.getBizIcon(),
					                             String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 50, 50);
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		com.google.android.gms.maps.model.MarkerOptions markerGPS;
		if (icon != null) {
			com.google.android.gms.maps.model.BitmapDescriptor iconBiz = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(icon);

			markerGPS = (new com.google.android.gms.maps.model.MarkerOptions()).position(locationBiz)
					.title(BizDataManager.AppSettings.bizInfo.getName())
					.snippet(address)
					.icon(iconBiz); // Icon
		} else
			markerGPS = (new com.google.android.gms.maps.model.MarkerOptions()).position(locationBiz).title(BizDataManager.AppSettings.bizInfo.getName()).snippet(address);

		// Add marker
		googleMap.addMarker(markerGPS); // Add
		// Camera update
		com.google.android.gms.maps.CameraUpdate cameraPosition = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(locationBiz, 14);
		// Jumps straight to zoom 14 without animation.
		googleMap.moveCamera(cameraPosition);

		// GoogleInfoWindowAdapter gets the icon, which may be null, mirroring the Amazon adapter.
		googleMap.setInfoWindowAdapter(new GoogleInfoWindowAdapter(getActivity().getLayoutInflater(), icon));

	}
	
	/**
	 * commitAllowingStateLoss lets the removal go through even after the activity has saved its
	 * state, where a plain commit would throw IllegalStateException.
	 */
	@Override
	public void onDestroyView() {
		// The Amazon map fragment went into the activity's fragment manager, which keeps it after this view
		// goes; it goes with the view, so that map_amazon can be inflated again with its id.
		if (mapFragment != null)
			getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Runs while the fragment is still attached, before the base detach.
		this.showListButtons();
		super.onDetach();
	}
	
	/**
	 * Shows the back button on every resume, not just on first creation, so it returns after the
	 * screen is paused and resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Show back button.
		showBackButton();
	}
	
	@Override
	public void onPause() {
		// Undoes the collapse from onCreateView before the base pause runs, so the toolbar is not
		// left collapsed.
		expandToolbar();
		super.onPause();
	}
}
