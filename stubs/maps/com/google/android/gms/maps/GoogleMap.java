/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app that this host
 * lacks: only the members this app calls. It draws no map; it lists what a map would show.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state and shows it as a scrolling list: the type and camera, each circle, and a
 * row per marker with its icon. Tapping a row opens that marker's info window below the list; a
 * long press reports the camera's target as the pressed point.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final String[] TYPE_NAMES = {"none", "normal", "satellite", "terrain", "hybrid"};

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final ScrollView view;
    private final Context context;
    private final LinearLayout rows;
    private final FrameLayout infoWindow;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLongClickListener longClickListener;

    GoogleMap(Context context) {
        this.context = context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        infoWindow = new FrameLayout(context);
        content.addView(rows);
        content.addView(infoWindow);
        view = new ScrollView(context);
        view.addView(content);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onMapLongClick(target);
                }
                return longClickListener != null;
            }
        });
        render();
    }

    public void setMapType(int type) {
        mapType = type;
        render();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        infoWindow.removeAllViews();
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        render();
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = update.zoom;
        render();
    }

    /** Applies the update at once; there is nothing to animate. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The durationMs argument is ignored, and onFinish runs before this call returns; the real
        // GoogleMap calls it on the main thread once the animation ends, or calls onCancel if the
        // animation is interrupted.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    private void render() {
        rows.removeAllViews();
        addRow("Map: " + TYPE_NAMES[mapType] + ", camera " + target + " zoom " + zoom);
        for (Circle circle : circles) {
            addRow("Circle " + circle.options.getCenter() + " radius " + circle.options.getRadius() + " m");
        }
        for (final Marker marker : markers) {
            TextView row = addRow((marker.getTitle() == null ? "" : marker.getTitle() + " ") + marker.options.getPosition());
            if (marker.options.getIcon() != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(marker.options.getIcon().resourceId, 0, 0, 0);
            }
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showInfoWindow(marker);
                }
            });
        }
    }

    private TextView addRow(String text) {
        TextView row = new TextView(context);
        row.setText(text);
        rows.addView(row);
        return row;
    }

    private void showInfoWindow(Marker marker) {
        infoWindow.removeAllViews();
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            // The contents view is shown bare here, while the real GoogleMap puts what
            // getInfoContents returns inside its default window frame and background.
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(context);
            text.setText(marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        // A live view goes into the layout here, whereas the real GoogleMap draws an info window
        // as a still image of the view.
        infoWindow.addView(window);
    }
}
