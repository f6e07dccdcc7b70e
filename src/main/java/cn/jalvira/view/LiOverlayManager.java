/*
 * Supplies a list of overlay options to the map through OverlayManager and reports marker taps.
 * setData replaces the list that getOverlayOptions returns. onMarkerClick finds the tapped
 * marker's position among the markers in mOverlayList and passes it to the ICustomListener.
 */
package cn.jalvira.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

import cn.jalvira.interfaces.ICustomListener;

/**
 * 地图标注管理：setData给出要加到地图上的标注，点击其中一个标注时，
 * 以(序号, 标注, 序号)回调ICustomListener。
 */
public class LiOverlayManager extends OverlayManager {

    private List<OverlayOptions> m_listOptions = new ArrayList<OverlayOptions>();
    private ICustomListener m_listener;

    public LiOverlayManager(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(List<OverlayOptions> options) {
        // The list is kept by reference, and null becomes an empty list so getOverlayOptions never
        // returns null.
        m_listOptions = options == null ? new ArrayList<OverlayOptions>() : options;
    }

    public void setCustomListener(ICustomListener listener) {
        m_listener = listener;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return m_listOptions;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!isOwnMarker(marker)) {
            return false;
        }
        // Counts only Marker overlays before the tapped one: for [marker, polyline, marker], a tap
        // on the last gives 1.
        int index = 0;
        for (Overlay overlay : mOverlayList) {
            if (overlay == marker) {
                break;
            }
            if (overlay instanceof Marker) {
                index++;
            }
        }
        if (m_listener != null) {
            m_listener.onCustomListener(index, marker, index);
        }
        return true;
    }
}
