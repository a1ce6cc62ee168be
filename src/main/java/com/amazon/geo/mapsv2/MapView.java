package com.amazon.geo.mapsv2;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;
import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;
import com.amazon.geo.mapsv2.internal.IMapViewDelegate;
import com.amazon.geo.mapsv2.internal.IOnMapReadyCallbackPrimitive;
import com.amazon.geo.mapsv2.pvt.RemoteContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The delegate is created on demand from the remote map engine. Until it exists, lifecycle state,
 * saved state and map callbacks are held here and replayed once it is created.
 */
public class MapView extends FrameLayout {

    private IMapViewDelegate delegate;

    private IMapOptionsPrimitive options;

    /**
     * Callbacks from getMapAsync made before the delegate exists. ensureDelegate sends them on and
     * then clears the list.
     */
    private final List<MapCallback> pendingCallbacks = new ArrayList<MapCallback>();

    /**
     * The furthest lifecycle stage reached while there was no delegate. ensureDelegate uses it to
     * replay onCreate and onResume.
     */
    private IMapViewDelegate.LifecycleState lifecycleState = IMapViewDelegate.LifecycleState.UNINITIALIZED;

    private Bundle savedState;

    private MapWrapper map;

    private MapView(Context context, AmazonMapOptions options, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The options are kept in primitive form until the delegate is built from them.
        this.options = options == null ? null : options.toPrimitive();
    }

    /**
     * The errorView added to this FrameLayout when no mapEngine could be found. We keep a reference because we don't want to
     * add more than one child to this FrameLayout.
     */
    private View errorView;

    /**
     * Wrapping constructor.
     * @param delegate the delegate that this view forwards its work to
     */
    MapView(Context context, final IMapViewDelegate delegate) {
        super(context);
        this.delegate = delegate;
        // Registers this view as the delegate's wrapper. In this constructor the delegate is known
        // from the start, so nothing has to be held back for later.
        this.delegate.setWrapper(this);
    }
    /**
     * Creates a map view with default options.
     */
    public MapView(Context context) {
        this(context, (AmazonMapOptions) null);
    }

    /**
     * Creates a map view with the given options.
     */
    public MapView(Context context, AmazonMapOptions options) {
        this(context, options, null, 0);
    }

    /**
     * Creates the delegate from the map engine if it does not exist yet. Shows an error view and
     * returns false when no map engine is available.
     */
    private boolean ensureDelegate() {
        // Once a delegate exists, this returns at once. Everything below therefore runs at most
        // once per successful creation.
        if (delegate != null) {
            return true;
        }
        final Context realContext = com.amazon.geo.mapsv2.availability.AvailabilityUtils.getRemoteContext(getContext());
        final IMapEngineDelegate engineDelegate = realContext == null ? null : RemoteContextUtils.getMapEngine(realContext);
        // A missing remote context and a missing engine lead to the same result: the error view
        // and false. The caller then records its lifecycle state instead.
        if (engineDelegate == null) {
            showErrorView();
            return false;
        }
        delegate =
                engineDelegate.createMapControlView(getContext(), options);
        // Registers this view as the delegate's wrapper before any lifecycle call is forwarded to
        // it.
        delegate.setWrapper(this);
        // Setting options to null is only safe because ensureDelegate is only called in a state when
        // the delegate has not already been created. Otherwise delegate would have been created and
        // returned already, and we wouldn't get to here.
        options = null;

        if (errorView != null) {
            // The map replaces the error view, so the error view is removed before the map view is
            // added.
            removeView(errorView);
            // We have a delegate so we can free the view.
            errorView = null;
        }
        addView(delegate.getView());

        // Replays onCreate if one happened while there was no delegate, then drops the saved state
        // it used.
        if (lifecycleState != IMapViewDelegate.LifecycleState.UNINITIALIZED) {
            this.onCreate(savedState);
            savedState = null;
        }

        // Resumes only after the replayed create, to keep the create-then-resume order.
        if (lifecycleState == IMapViewDelegate.LifecycleState.RESUMED) {
            this.onResume();
        }

        // Runs after the lifecycle replay so each pending callback reaches a created delegate.
        for (MapCallback callback : pendingCallbacks) {
            delegate.getMapAsync(MapReadyCallbackAdapter.wrap(callback));
        }
        pendingCallbacks.clear();
        return true;
    }


    @Deprecated
    public final MapWrapper getMap() {
        // Returns null until a delegate exists. It does not try to create one.
        if (delegate == null) {
            return null;
        }

        final IMapDelegate mapDelegate = delegate.getMap();
        // The first wrapper is cached. Later calls return it even if the delegate's map changes.
        if (map == null) {
            map = new MapWrapper(mapDelegate);
        }
        return map;
    }

    /**
     * Requests the map. The callback is kept until the delegate has been created.
     */
    public final void getMapAsync(MapCallback callback) {
        // Must be called on the main thread, because pendingCallbacks is not synchronized.
        com.amazon.geo.mapsv2.pvt.ThreadChecks.checkMainThread();
        if (delegate != null) {
            delegate.getMapAsync(MapReadyCallbackAdapter.wrap(callback));
        } else {
            // delegate has not been created yet, so store the callback for later
            pendingCallbacks.add(callback);
        }
    }

    /**
     * Note that this call will try to create the delegate if it does not exist yet; otherwise the
     * state is remembered until it can be created.
     */
    public final void onCreate(Bundle savedInstanceState) {
        if (ensureDelegate()) {
            delegate.onCreate(savedInstanceState);
        } else {
            // Remembers the create so ensureDelegate can replay it with this saved state.
            lifecycleState = IMapViewDelegate.LifecycleState.CREATED;
            savedState = savedInstanceState;
        }
    }

    public final void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        } else {
            // With no delegate, destroying clears the held state so nothing is replayed later.
            lifecycleState = IMapViewDelegate.LifecycleState.UNINITIALIZED;
            savedState = null;
        }
    }

    public final void onLowMemory() {
        if (delegate != null) {
            delegate.onLowMemory();
        }
    }

    public final void onPause() {
        if (delegate != null) {
            delegate.onPause();
        } else {
            // Pausing moves back to CREATED, so a later delegate is created but not resumed.
            lifecycleState = IMapViewDelegate.LifecycleState.CREATED;
        }
    }

    public final void onResume() {
        // Resume also tries to create the delegate, which may replay onCreate first.
        if (ensureDelegate()) {
            delegate.onResume();
        } else {
            // With no engine yet, RESUMED is recorded so both create and resume are replayed
            // later.
            lifecycleState = IMapViewDelegate.LifecycleState.RESUMED;
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        if (delegate != null) {
            delegate.onSaveInstanceState(outState);
        }
    }

    IMapViewDelegate getDelegate() {
        return delegate;
    }

    /**
     * Adds a recreated view of the delegate to this layout.
     */
    final void reattachView() {
        if (delegate != null) {
            // The recreated view is added to the layout before the delegate is told about it.
            addView(delegate.recreateView(getContext()));
            delegate.onViewRecreated();
        }
    }

    /**
     * Shows an error message in place of the map, with an update button when a resolution intent
     * is available.
     */
    private void showErrorView() {
        // Only one error view is ever added.
        if (errorView != null) {
            // We already have an error View.
            return;

        }
        int errorStatus = com.amazon.geo.mapsv2.availability.AvailabilityUtils.getAvailabilityStatus(getContext());
        // A null intent means no resolution is offered. It removes the button and chooses the
        // "manual" message.
        final PendingIntent intent = com.amazon.geo.mapsv2.availability.AvailabilityUtils.getErrorResolutionIntent(errorStatus, getContext(),
                0);
        LinearLayout defaultLayout = new LinearLayout(getContext());
        defaultLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(getContext());
        textView.setText(getErrorMessage(errorStatus, intent));
        defaultLayout.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (intent != null) {
            Button button = new Button(getContext());
            button.setText(com.amazon.geo.mapsv2.res.R.string.amazon_maps_update);
            button.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    try {
                        // A cancelled intent is ignored, so the error view stays as it is.
                        intent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // We leave the view as it is.
                    }
                }
            });
            defaultLayout.addView(button, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        addView(defaultLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Kept so ensureDelegate can remove it once a delegate exists.
        errorView = defaultLayout;
    }

    // 1: service missing, 2: service update required
    private int getErrorMessage(int errorStatus, PendingIntent resolveErrorPendingIntent) {
        // An intent changes only the wording between guided and manual. Any other status gets the
        // generic title.
        switch (errorStatus) {
            case 1:
                return resolveErrorPendingIntent != null
                        ?
                        com.amazon.geo.mapsv2.res.R.string.amazon_maps_service_missing_message
                        : com.amazon.geo.mapsv2.res.R.string.amazon_maps_service_missing_manual_message;

            case 2:
                return resolveErrorPendingIntent != null
                        ?
                        com.amazon.geo.mapsv2.res.R.string.amazon_maps_service_update_message
                        : com.amazon.geo.mapsv2.res.R.string.amazon_maps_service_update_manual_message;

            default:
                return com.amazon.geo.mapsv2.res.R.string.amazon_maps_unhandled_title;
        }
    }

    private static class MapReadyCallbackAdapter extends com.amazon.geo.mapsv2.pvt.CallbackWrapper<MapCallback> implements  IOnMapReadyCallbackPrimitive {

        private MapReadyCallbackAdapter(MapCallback callback) {
            super(callback);
        }

        private static MapReadyCallbackAdapter wrap(MapCallback callback) {
            if (callback == null) {
                return null;
            } else {
                return new MapReadyCallbackAdapter(callback);
            }
        }

        /**
         * Reuses the wrapper the delegate already has, so equals and the getMap cache keep
         * referring to one wrapper. A new one is made only if none is registered.
         */
        public void onMapReady(IMapDelegate mapDelegate) {
            Object wrapper = mapDelegate.getWrapper();
            if (wrapper != null) {
                getCallback().onMapReady((MapWrapper) wrapper);
            } else {
                getCallback().onMapReady(new MapWrapper(mapDelegate));
            }
        }
    }
}
