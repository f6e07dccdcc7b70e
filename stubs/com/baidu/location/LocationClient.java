// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). This device's position is a setting:
// Java system properties jalvira.location.lat, .lng, .radius (metres), .province, .city, .district, .street and
// .streetNumber, by default an address in Jinan. start() and requestLocation() report it to every registered
// listener on the main looper. As with the real client, a fix carries the address only when the option asked for
// it (setIsNeedAddress(true)).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> m_listeners = new ArrayList<>();
    private LocationClientOption m_option = new LocationClientOption();
    private boolean m_started;

    /** The context is not needed: the position comes from the setting. */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            m_option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return m_option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        m_listeners.remove(listener);
    }

    public boolean isStarted() {
        return m_started;
    }

    /** Starts the client, which reports a first fix. */
    public void start() {
        if (m_started) {
            return;
        }
        m_started = true;
        report();
    }

    public void stop() {
        m_started = false;
    }

    /** Asks for a new fix: 0 when one will be reported, 1 when the client is not started. */
    public int requestLocation() {
        if (!m_started) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        final BDLocation location = currentLocation();
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (!m_started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(m_listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation currentLocation() {
        // The numbers come back exactly as set, whatever coordinate type or location mode the
        // option names; the SDK's client gives them in the coordinate system asked for (gcj02,
        // bd09ll, bd09).
        double latitude = Double.parseDouble(System.getProperty("jalvira.location.lat", "36.6657"));
        double longitude = Double.parseDouble(System.getProperty("jalvira.location.lng", "117.0205"));
        float radius = Float.parseFloat(System.getProperty("jalvira.location.radius", "30"));
        if (!m_option.mIsNeedAddress) {
            return new BDLocation(latitude, longitude, radius, null, null, null, null, null);
        }
        return new BDLocation(latitude, longitude, radius,
                System.getProperty("jalvira.location.province", "山东省"),
                System.getProperty("jalvira.location.city", "济南市"),
                System.getProperty("jalvira.location.district", "历下区"),
                System.getProperty("jalvira.location.street", "泉城路"),
                System.getProperty("jalvira.location.streetNumber", "188号"));
    }
}
