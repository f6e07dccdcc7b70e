// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): the image of a marker, either a
// bitmap or a drawable resource decoded when the map draws it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private Bitmap m_bitmap;
    private final int m_resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        m_bitmap = bitmap;
        m_resId = resId;
    }

    /** The image, decoding the resource with the given context on first use; null if there is none. */
    Bitmap resolve(Context context) {
        if (m_bitmap == null && m_resId != 0 && context != null) {
            try {
                m_bitmap = BitmapFactory.decodeResource(context.getResources(), m_resId);
            } catch (RuntimeException e) {
                m_bitmap = null;
            }
        }
        return m_bitmap;
    }

    public Bitmap getBitmap() {
        return m_bitmap;
    }
}
