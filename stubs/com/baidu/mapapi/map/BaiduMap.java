// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the state of one MapView (overlays, centre and
// zoom, "my location" layer, info window, gesture settings) and the app's listeners, which the view fires.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView m_view;
    private final List<Overlay> m_overlays = new ArrayList<>();
    private final UiSettings m_uiSettings = new UiSettings();

    // A new map opens on Beijing at city scale; the app's screens then move it.
    private LatLng m_target = new LatLng(39.915, 116.404);
    private float m_zoom = 12f;
    private LatLngBounds m_pendingBounds;

    private int m_mapType = MAP_TYPE_NORMAL;
    private boolean m_myLocationEnabled;
    private MyLocationConfiguration m_locationConfiguration;
    private MyLocationData m_locationData;
    private InfoWindow m_infoWindow;

    private OnMapLoadedCallback m_loadedCallback;
    private OnMapClickListener m_clickListener;
    private OnMarkerClickListener m_markerClickListener;

    BaiduMap(MapView view) {
        m_view = view;
    }

    public void setMapType(int type) {
        m_mapType = type;
        changed();
    }

    public int getMapType() {
        return m_mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        m_myLocationEnabled = enabled;
        changed();
    }

    public boolean isMyLocationEnabled() {
        return m_myLocationEnabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        m_locationConfiguration = configuration;
        changed();
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return m_locationConfiguration;
    }

    public void setMyLocationData(MyLocationData data) {
        m_locationData = data;
        changed();
    }

    public MyLocationData getLocationData() {
        return m_locationData;
    }

    public UiSettings getUiSettings() {
        return m_uiSettings;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (update.bounds != null) {
            m_pendingBounds = update.bounds;
            fitPendingBounds();
        } else {
            if (update.target != null) {
                m_target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                m_zoom = clampZoom(update.zoom);
            }
        }
        changed();
    }

    /** The move is made at once; there are no frames to animate on this map. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The duration is ignored as well; the SDK animates the move over durationMs.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(m_target, m_zoom);
    }

    /** Adds the overlay the options describe and returns it. */
    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        m_overlays.add(overlay);
        changed();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : m_overlays) {
            overlay.map = null;
        }
        m_overlays.clear();
        hideInfoWindow();
        changed();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        if (infoWindow == null) {
            return;
        }
        m_infoWindow = infoWindow;
        m_view.showInfoWindowView(infoWindow);
    }

    public void hideInfoWindow() {
        if (m_infoWindow != null) {
            m_infoWindow = null;
            m_view.showInfoWindowView(null);
        }
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        m_loadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        m_clickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        m_markerClickListener = listener;
    }

    // ---- used by MapView and the overlays ----

    List<Overlay> overlays() {
        return Collections.unmodifiableList(m_overlays);
    }

    void removeOverlay(Overlay overlay) {
        if (m_overlays.remove(overlay)) {
            changed();
        }
    }

    LatLng target() {
        return m_target;
    }

    float zoom() {
        return m_zoom;
    }

    InfoWindow infoWindow() {
        return m_infoWindow;
    }

    void moveTo(LatLng target, float zoom) {
        m_target = target;
        m_zoom = clampZoom(zoom);
        changed();
    }

    void changed() {
        m_view.mapChanged();
    }

    /** Fits the last bounds asked for, once the view has a size. */
    void fitPendingBounds() {
        if (m_pendingBounds == null || m_view.getWidth() == 0 || m_view.getHeight() == 0) {
            return;
        }
        LatLngBounds bounds = m_pendingBounds;
        m_pendingBounds = null;
        m_target = bounds.getCenter();
        float fitted = m_view.zoomToFit(bounds);
        if (!Float.isNaN(fitted)) {
            m_zoom = clampZoom(fitted);
        }
    }

    void fireLoaded() {
        if (m_loadedCallback != null) {
            m_loadedCallback.onMapLoaded();
        }
    }

    /** A tap on the map: the topmost marker under it goes to the marker listener, anything else is a map click. */
    void fireTap(Marker marker, LatLng point) {
        if (marker != null && m_markerClickListener != null) {
            m_markerClickListener.onMarkerClick(marker);
            return;
        }
        // Taps reach only onMapClick, so onMapPoiClick is never called here; the SDK calls it when
        // a tap lands on a map POI.
        if (m_clickListener != null) {
            m_clickListener.onMapClick(point);
        }
    }

    void destroy() {
        clear();
        m_loadedCallback = null;
        m_clickListener = null;
        m_markerClickListener = null;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
