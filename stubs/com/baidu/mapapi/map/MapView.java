// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): a plain ViewGroup that shows its BaiduMap on a
// flat Web-Mercator sheet (a light grid instead of map tiles): markers as their icons (or dots) with captions,
// polylines, the "my location" dot, a scale bar, the info window view, a logo and zoom buttons. Dragging pans the
// map when scroll gestures are on; a tap goes to the marker under it or is a map click. The map counts as loaded
// once the view is attached to a window.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

public class MapView extends ViewGroup {

    private static final double EARTH_CIRCUMFERENCE = 40075016.686;
    private static final int[] SCALE_STEPS = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000,
            100000, 200000, 500000, 1000000, 2000000};

    private final float m_density;
    private final BaiduMap m_map;
    private final Surface m_surface;
    private final ImageView m_logo;
    private final ZoomControls m_zoomControls;
    private View m_infoView;
    private boolean m_scaleShown = true;
    private boolean m_loaded;
    private boolean m_paused;
    private boolean m_destroyed;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_density = getResources().getDisplayMetrics().density;
        m_map = new BaiduMap(this);

        m_textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        m_textPaint.setColor(0xFF333333);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_haloPaint.set(m_textPaint);
        m_haloPaint.setStyle(Paint.Style.STROKE);
        m_haloPaint.setStrokeWidth(3 * m_density);
        m_haloPaint.setColor(Color.WHITE);

        m_surface = new Surface(context);
        addView(m_surface);

        m_logo = new ImageView(context);
        m_logo.setImageBitmap(makeLogo());
        addView(m_logo);

        m_zoomControls = new ZoomControls(context);
        m_zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_map.moveTo(m_map.target(), m_map.zoom() + 1);
            }
        });
        m_zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_map.moveTo(m_map.target(), m_map.zoom() - 1);
            }
        });
        addView(m_zoomControls);
    }

    public BaiduMap getMap() {
        return m_map;
    }

    public void onResume() {
        m_paused = false;
        m_surface.invalidate();
    }

    public void onPause() {
        m_paused = true;
    }

    /** Releases the map: its overlays, info window and listeners are dropped. */
    public void onDestroy() {
        m_destroyed = true;
        m_map.destroy();
    }

    public void showScaleControl(boolean show) {
        m_scaleShown = show;
        m_surface.invalidate();
    }

    public void showZoomControls(boolean show) {
        m_zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        m_surface.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int atMostW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int atMostH = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        m_logo.measure(atMostW, atMostH);
        m_zoomControls.measure(atMostW, atMostH);
        if (m_infoView != null) {
            m_infoView.measure(atMostW, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int margin = Math.round(8 * m_density);
        m_surface.layout(0, 0, width, height);
        m_logo.layout(margin, height - margin - m_logo.getMeasuredHeight(),
                margin + m_logo.getMeasuredWidth(), height - margin);
        m_zoomControls.layout(width - margin - m_zoomControls.getMeasuredWidth(),
                height - margin - m_zoomControls.getMeasuredHeight(), width - margin, height - margin);
        layoutInfoView();
    }

    private void layoutInfoView() {
        InfoWindow info = m_map.infoWindow();
        if (m_infoView == null || info == null || info.position == null) {
            return;
        }
        PointF p = toScreen(info.position);
        int w = m_infoView.getMeasuredWidth();
        int h = m_infoView.getMeasuredHeight();
        int left = Math.round(p.x - w / 2f);
        int bottom = Math.round(p.y + info.yOffset);
        m_infoView.layout(left, bottom - h, left + w, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_map.fitPendingBounds();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!m_loaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!m_loaded && !m_destroyed) {
                        m_loaded = true;
                        m_map.fitPendingBounds();
                        m_map.fireLoaded();
                        m_surface.invalidate();
                    }
                }
            });
        }
    }

    // ---- called by BaiduMap ----

    void mapChanged() {
        m_surface.invalidate();
        if (m_infoView != null) {
            requestLayout();
        }
    }

    void showInfoWindowView(InfoWindow info) {
        if (m_infoView != null) {
            removeView(m_infoView);
            m_infoView = null;
        }
        if (info != null && info.view != null) {
            ViewParent parent = info.view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(info.view);
            }
            m_infoView = info.view;
            addView(m_infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    /** The zoom at which the box fills most of the view; NaN for a box without extent. */
    float zoomToFit(LatLngBounds bounds) {
        double dx = mercX(bounds.northeast.longitude) - mercX(bounds.southwest.longitude);
        double dy = mercY(bounds.southwest.latitude) - mercY(bounds.northeast.latitude);
        if (dx <= 0 && dy <= 0) {
            return Float.NaN;
        }
        double unit = 256 * m_density;
        double zx = dx > 0 ? log2(getWidth() * 0.7 / (dx * unit)) : Double.MAX_VALUE;
        double zy = dy > 0 ? log2(getHeight() * 0.7 / (dy * unit)) : Double.MAX_VALUE;
        return (float) Math.min(zx, zy);
    }

    // ---- projection ----

    private double worldSize() {
        return 256 * m_density * Math.pow(2, m_map.zoom());
    }

    private static double mercX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercY(double latitude) {
        double lat = Math.max(-85.05, Math.min(85.05, latitude));
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    PointF toScreen(LatLng point) {
        LatLng target = m_map.target();
        double ws = worldSize();
        float x = (float) (getWidth() / 2.0 + (mercX(point.longitude) - mercX(target.longitude)) * ws);
        float y = (float) (getHeight() / 2.0 + (mercY(point.latitude) - mercY(target.latitude)) * ws);
        return new PointF(x, y);
    }

    LatLng fromScreen(float x, float y) {
        LatLng target = m_map.target();
        double ws = worldSize();
        double mx = mercX(target.longitude) + (x - getWidth() / 2.0) / ws;
        double my = mercY(target.latitude) + (y - getHeight() / 2.0) / ws;
        double longitude = mx * 360 - 180;
        longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    // ---- drawing ----

    private Bitmap makeLogo() {
        int w = Math.round(44 * m_density);
        int h = Math.round(16 * m_density);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99FFFFFF);
        canvas.drawRoundRect(new RectF(0, 0, w, h), 4 * m_density, 4 * m_density, paint);
        paint.setColor(0xFF3377CC);
        paint.setTextSize(11 * m_density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("地图", w / 2f, h / 2f + 4 * m_density, paint);
        return bitmap;
    }

    private void drawMap(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(0xFFF2EFE9);
        drawGrid(canvas, width, height);

        // Polylines are always drawn under markers, each kind in list order, whereas the SDK
        // orders overlays by their z-index.
        List<Overlay> overlays = m_map.overlays();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                drawPolyline(canvas, (Polyline) overlay);
            }
        }
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                drawMarker(canvas, (Marker) overlay);
            }
        }
        drawMyLocation(canvas);
        if (m_scaleShown) {
            drawScale(canvas, height);
        }
    }

    private void drawGrid(Canvas canvas, int width, int height) {
        LatLng target = m_map.target();
        double ws = worldSize();
        double spacing = 64 * m_density;
        double originX = width / 2.0 - mercX(target.longitude) * ws;
        double originY = height / 2.0 - mercY(target.latitude) * ws;
        long firstX = (long) Math.floor(-originX / spacing);
        long firstY = (long) Math.floor(-originY / spacing);
        for (long i = firstX; originX + i * spacing <= width; i++) {
            float x = (float) (originX + i * spacing);
            boolean road = i % 4 == 0;
            m_paint.setColor(road ? Color.WHITE : 0xFFE4E0D8);
            m_paint.setStrokeWidth(road ? 4 * m_density : m_density);
            canvas.drawLine(x, 0, x, height, m_paint);
        }
        for (long j = firstY; originY + j * spacing <= height; j++) {
            float y = (float) (originY + j * spacing);
            boolean road = j % 4 == 0;
            m_paint.setColor(road ? Color.WHITE : 0xFFE4E0D8);
            m_paint.setStrokeWidth(road ? 4 * m_density : m_density);
            canvas.drawLine(0, y, width, y, m_paint);
        }
    }

    private void drawPolyline(Canvas canvas, Polyline line) {
        Path path = new Path();
        boolean first = true;
        for (LatLng point : line.points) {
            PointF p = toScreen(point);
            if (first) {
                path.moveTo(p.x, p.y);
                first = false;
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(line.width);
        m_paint.setColor(line.color);
        canvas.drawPath(path, m_paint);
        m_paint.setStyle(Paint.Style.FILL);
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        PointF p = toScreen(marker.position);
        Bitmap icon = marker.icon == null ? null : marker.icon.resolve(getContext());
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
        } else {
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * m_density, m_paint);
            m_paint.setColor(0xFFE53935);
            canvas.drawCircle(p.x, p.y, 6 * m_density, m_paint);
        }
        if (marker.title != null && marker.title.length() > 0) {
            float y = p.y + m_textPaint.getTextSize() + 4 * m_density;
            canvas.drawText(marker.title, p.x, y, m_haloPaint);
            canvas.drawText(marker.title, p.x, y, m_textPaint);
        }
    }

    private void drawMyLocation(Canvas canvas) {
        MyLocationData data = m_map.getLocationData();
        if (!m_map.isMyLocationEnabled() || data == null) {
            return;
        }
        PointF p = toScreen(new LatLng(data.latitude, data.longitude));
        if (data.accuracy > 0) {
            float radius = (float) (data.accuracy / metresPerPixel());
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(0x331E88E5);
            canvas.drawCircle(p.x, p.y, radius, m_paint);
        }
        // Only customMarker of the configuration is used here, so enableDirection has no effect,
        // whereas the SDK turns the icon by the location's direction when it is on.
        MyLocationConfiguration config = m_map.getLocationConfigeration();
        Bitmap icon = config == null || config.customMarker == null ? null : config.customMarker.resolve(getContext());
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
        } else {
            m_paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * m_density, m_paint);
            m_paint.setColor(0xFF1E88E5);
            canvas.drawCircle(p.x, p.y, 6 * m_density, m_paint);
        }
    }

    private double metresPerPixel() {
        return EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(m_map.target().latitude)) / worldSize();
    }

    private void drawScale(Canvas canvas, int height) {
        double mpp = metresPerPixel();
        float maxLength = 80 * m_density;
        int metres = SCALE_STEPS[0];
        for (int step : SCALE_STEPS) {
            if (step / mpp <= maxLength) {
                metres = step;
            }
        }
        float length = (float) (metres / mpp);
        float left = 8 * m_density;
        float y = height - 8 * m_density - m_logo.getMeasuredHeight() - 6 * m_density;
        m_paint.setColor(0xFF333333);
        m_paint.setStrokeWidth(2 * m_density);
        canvas.drawLine(left, y, left + length, y, m_paint);
        canvas.drawLine(left, y, left, y - 4 * m_density, m_paint);
        canvas.drawLine(left + length, y, left + length, y - 4 * m_density, m_paint);
        String label = metres >= 1000 ? (metres / 1000) + "公里" : metres + "米";
        canvas.drawText(label, left + length / 2, y - 6 * m_density, m_haloPaint);
        canvas.drawText(label, left + length / 2, y - 6 * m_density, m_textPaint);
    }

    // ---- touch ----

    /** The topmost marker whose icon (or dot) covers the point, or null. */
    private Marker markerAt(float x, float y) {
        List<Overlay> overlays = m_map.overlays();
        float slop = 4 * m_density;
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (!(overlays.get(i) instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlays.get(i);
            PointF p = toScreen(marker.position);
            Bitmap icon = marker.icon == null ? null : marker.icon.resolve(getContext());
            RectF bounds;
            if (icon != null) {
                bounds = new RectF(p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), p.x + icon.getWidth() / 2f, p.y);
            } else {
                float r = 10 * m_density;
                bounds = new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
            }
            bounds.inset(-slop, -slop);
            if (bounds.contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    private class Surface extends View {

        private final int m_touchSlop;
        private float m_downX, m_downY, m_lastX, m_lastY;
        private boolean m_dragging;

        Surface(Context context) {
            super(context);
            m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawMap(canvas);
        }

        /**
         * Only one-finger drags and taps are handled here; pinch zoom, rotation and tilt, which
         * the SDK's map view takes, are ignored.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (m_destroyed || m_paused) {
                return false;
            }
            boolean scroll = m_map.getUiSettings().isScrollGesturesEnabled();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    m_downX = m_lastX = event.getX();
                    m_downY = m_lastY = event.getY();
                    m_dragging = false;
                    if (scroll && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!m_dragging && Math.hypot(event.getX() - m_downX, event.getY() - m_downY) > m_touchSlop) {
                        m_dragging = true;
                    }
                    if (m_dragging && scroll) {
                        float dx = event.getX() - m_lastX;
                        float dy = event.getY() - m_lastY;
                        m_map.moveTo(fromScreen(getWidth() / 2f - dx, getHeight() / 2f - dy), m_map.zoom());
                    }
                    m_lastX = event.getX();
                    m_lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!m_dragging) {
                        performClick();
                        m_map.fireTap(markerAt(event.getX(), event.getY()), fromScreen(event.getX(), event.getY()));
                    }
                    return true;
                default:
                    return true;
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
