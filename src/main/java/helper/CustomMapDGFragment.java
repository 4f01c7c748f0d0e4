/*
 * Map fragment whose view is wrapped in a MapWrapperDGLayout so every touch on the map can be
 * reported to a drag listener. setOnDragListener forwards to the wrapper, so it only works after
 * onCreateView has built it. getView returns the inner map view, not the wrapper handed to the
 * container.
 */
package helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapDGFragment extends SupportMapFragment {
    private MapWrapperDGLayout mMapWrapperDGLayout;
    private View mOriginalView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOriginalView = super.onCreateView(inflater, container, savedInstanceState);
        // Create a new MapWrapperDGLayout and add the original view (containing the map)
        // as its only child
        mMapWrapperDGLayout = new MapWrapperDGLayout(getActivity());
        mMapWrapperDGLayout.addView(mOriginalView);
        return mMapWrapperDGLayout;
    }

    public void setOnDragListener(MapWrapperDGLayout.OnDragListener onDragListener) {
        mMapWrapperDGLayout.setOnDragListener(onDragListener);
    }

    @Override
    public View getView() {
        return mOriginalView;
    }
}
