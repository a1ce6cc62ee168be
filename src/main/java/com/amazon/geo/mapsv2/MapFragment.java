/*
 * Fragment that hosts a MapView and passes its lifecycle events on to it. onCreateView either
 * wraps a retained delegate or builds a new view from the "MapOptions" parcelable stored during
 * inflation, then hands over queued map callbacks. When the options ask for retention,
 * onDestroyView keeps the view's delegate for the next onCreateView, and onDestroy finally
 * destroys it.
 */
package com.amazon.geo.mapsv2;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.mapsv2.internal.IMapViewDelegate;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
	private MapView mapContainer;
	
	private IMapViewDelegate delegate;

	private MapWrapper map;
	
	/**
	 * Taken from the map options; when set, the map view's delegate is kept when
	 * the fragment's view is destroyed and reused for the next view.
	 */
	private boolean retainDelegate;
	
	/**
	 * Holds a list of {@link MapCallback} that are handed to the map view
	 * once it has been created.
	 */
	private final List<MapCallback> pendingCallbacks = new ArrayList<MapCallback>();
	
	/**
	 * Returns the map of the current map view, or null if there is none.
	 */
	@Deprecated
	public final MapWrapper getMap() {
		// Caches the map from the current view on first call and returns null while no view
		// exists; the cache is cleared by onDestroy or by a non-retaining onDestroyView.
		if (this.map == null && this.mapContainer != null) {
			this.map = this.mapContainer.getMap();
		}
		
		return this.map;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = this.getActivity();
		// A delegate kept by onDestroyView is reused, so the new view is reattached to it and
		// onCreate is not called again.
		if (this.delegate != null && this.retainDelegate) {
			this.mapContainer = new MapView(activity, this.delegate);
			
			this.mapContainer.reattachView();
		} else {
			
			Bundle args = this.getArguments();
			// Options normally come from onInflate; with no arguments or no options, a default
			// view is made and retention is off.
			AmazonMapOptions options = args == null ? null : (AmazonMapOptions) args.getParcelable("MapOptions");
			if (options != null) {
				this.mapContainer = new MapView(activity, options);
				
				Boolean retaindelegate = options.getRetainDelegate();
				// A null retain flag counts as false.
				this.retainDelegate = retaindelegate != null && retaindelegate.booleanValue();
			} else {
				this.mapContainer = new MapView(activity);
				this.retainDelegate = false;
			}
			
			this.mapContainer.onCreate(savedInstanceState);
		}

		// Callbacks queued before a view existed are passed on now and then cleared, so each is
		// delivered once.
		for (MapCallback callback: this.pendingCallbacks) {
			this.mapContainer.getMapAsync(callback);
		}
		this.pendingCallbacks.clear();

		return this.mapContainer;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// If the view is already gone but a delegate was retained, that delegate is destroyed
		// directly.
		if (this.mapContainer != null) {
			this.mapContainer.onDestroy();
		} else if (this.delegate != null){
			this.delegate.onDestroy();
		}
		
		this.delegate = null;
		this.map = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (this.mapContainer != null) {
			// Without retention, the view and map are torn down; with it, only the delegate's view
			// is released and the delegate is kept for the next onCreateView.
			if (!this.retainDelegate) {
				this.mapContainer.onDestroy();
				this.delegate = null;
				this.map = null;
			} else {
				this.delegate = this.mapContainer.getDelegate();

				if (this.delegate != null) {
					this.delegate.onDestroyView();
				}
			}
			
			this.mapContainer = null;
		}
	}
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		Bundle args = this.getArguments();
		if (args == null) {
			args = new Bundle();
			this.setArguments(args);
		}
		
		// Options parsed from the layout attributes replace any earlier ones in the arguments that
		// onCreateView reads.
		args.putParcelable("MapOptions", AmazonMapOptions.fromAttributes(activity, attrs));

		MapActivityHelper.onInflate(activity);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (this.mapContainer != null) {
			this.mapContainer.onLowMemory();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (this.mapContainer != null) {
			this.mapContainer.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (this.mapContainer != null) {
			this.mapContainer.onResume();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.mapContainer != null) {
			this.mapContainer.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}
}
