/*
 * Puts a Google map into the layout's hk_map container and, once the map is ready, queries the
 * items for the filter in the arguments and draws one marker per item. onViewCreated reuses a
 * child map fragment restored by the child fragment manager, or adds a new one, and then asks it
 * for the map. onMapReady shows a progress dialog and starts the query. The callback hides the
 * dialog and fills in the markers. The map, the marker-to-item table and the running query task
 * are shared between these steps. The task is cleared when a result or error arrives and is
 * aborted in onDestroy only if it is still running.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.filter.ShopFilter;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map with a marker per item that {@link #queryData} finds for the filter in {@link #ARG_FILTER}
 * (all shops without one); a tap on a marker hands its item to {@link #onShopClick}.
 *
 * @param <T> the item type
 * @param <ResultType> the result type of the query
 */
public abstract class BaseShopsGoogleMapFragment<T, ResultType> extends BaseFragment
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Bundle key of a Serializable ShopFilter; when the key is absent or its value is null, a new
     * default ShopFilter is queried instead.
     */
    public static final String ARG_FILTER = "BaseShopsMapFragment.ARG_FILTER";

    /**
     * Turns a tapped marker back into its item; it is rebuilt together with the map's markers in
     * showMarkers.
     */
    private final Map<Marker, T> mMarkers = new HashMap<>();
    private GoogleMap mMap;
    /**
     * Non-null only while the query started in onMapReady is running, so onDestroy aborts only an
     * unfinished query.
     */
    private Task mQueryTask;

    /**
     * Builds the marker for one item; showMarkers always passes false for isSelected.
     */
    protected abstract MarkerOptions buildMarkerOptions(T item, boolean isSelected);

    /**
     * Turns the query result into the items to mark; a null list leaves the map with no markers.
     */
    protected abstract List<T> toList(ResultType result);

    protected abstract Task queryData(ShopFilter filter, RequestCallback<ResultType> callback);

    protected abstract void onShopClick(T shop);

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_shops_map;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.hk_map);
        // Null unless the child fragment survived a restore; commitNow runs the transaction at
        // once, before getMapAsync is called on the new fragment.
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.hk_map, mapFragment).commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        if (mQueryTask != null) {
            mQueryTask.abort();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        map.setOnMarkerClickListener(this);
        ShopFilter filter = getArguments() != null ? (ShopFilter) getArguments().getSerializable(ARG_FILTER) : null;
        showProgressDialog();
        mQueryTask = queryData(filter != null ? filter : new ShopFilter(), new RequestCallback<ResultType>() {

            @Override
            public boolean onComplete(Response<ResultType> response) {
                // Cleared first so that onDestroy does not abort a query that has already
                // finished.
                mQueryTask = null;
                // A refused status is routed through onError below, which also hides the progress
                // dialog.
                if (!response.isStatusAccept()) {
                    return onError(response.getAnyError());
                }
                dismissProgressDialog();
                showMarkers(toList(response.getResult()));
                return true;
            }

            @Override
            public boolean onError(RpError error) {
                mQueryTask = null;
                dismissProgressDialog();
                // The fragment's own error handling runs only while it is attached; once detached,
                // false is returned.
                return isAdded() && BaseShopsGoogleMapFragment.this.onError(error);
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker that is not in the table gives null, and returning false lets the map apply its
        // default tap behaviour.
        T item = mMarkers.get(marker);
        if (item == null) {
            return false;
        }
        onShopClick(item);
        return true;
    }

    private void showMarkers(List<T> items) {
        // Removes every marker from the map along with the table, so a later result replaces the
        // old markers rather than adding to them.
        mMap.clear();
        mMarkers.clear();
        if (items != null) {
            for (T item : items) {
                mMarkers.put(mMap.addMarker(buildMarkerOptions(item, false)), item);
            }
        }
    }
}
