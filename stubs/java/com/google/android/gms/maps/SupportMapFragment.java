// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps). The real
// fragment loads Google Play services' map renderer; without Play services (a JVM test run, a
// device without them) it never calls getMapAsync's callback (see README.md). This one hands
// out its GoogleMap at once and draws the camera's surroundings and the markers on a plain grid.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Works from a layout's {@code <fragment android:name="com.google.android.gms.maps.SupportMapFragment">}
 * and from code through newInstance. getMapAsync always calls back later on the main thread, as
 * the real fragment does: at once if the view exists, otherwise once it has been created.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (getView() != null) {
            post(callback);
        } else {
            mPending.add(callback);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), mMap);
        mMap.attachView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (OnMapReadyCallback callback : pending) {
            post(callback);
        }
    }

    @Override
    public void onDestroyView() {
        mMap.attachView(null);
        super.onDestroyView();
    }

    private void post(final OnMapReadyCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    /**
     * Draws a grid, the markers around the camera's centre (Web Mercator at the camera's zoom),
     * the open title bubble and, at the bottom, the centre's coordinates and zoom.
     */
    private static final class MapView extends View {
        private static final double TILE_DP = 256.0;
        private final GoogleMap mMap;
        private final Paint mGridPaint = new Paint();
        private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;

        MapView(Context context, GoogleMap map) {
            super(context);
            mMap = map;
            mDensity = context.getResources().getDisplayMetrics().density;
            mGridPaint.setColor(Color.rgb(214, 208, 196));
            mGridPaint.setStrokeWidth(mDensity);
            mPinPaint.setColor(Color.rgb(219, 68, 55));
            mPinPaint.setStrokeWidth(2 * mDensity);
            mBubblePaint.setColor(Color.WHITE);
            mTextPaint.setColor(Color.rgb(60, 60, 60));
            mTextPaint.setTextSize(12 * mDensity);
            setContentDescription("map");
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            canvas.drawColor(Color.rgb(236, 232, 222));
            float step = 48 * mDensity;
            for (float x = 0; x < width; x += step) {
                canvas.drawLine(x, 0, x, height, mGridPaint);
            }
            for (float y = 0; y < height; y += step) {
                canvas.drawLine(0, y, width, y, mGridPaint);
            }

            CameraPosition camera = mMap.getCameraPosition();
            double worldSize = TILE_DP * mDensity * Math.pow(2, camera.zoom);
            double cx = worldX(camera.target, worldSize);
            double cy = worldY(camera.target, worldSize);
            float radius = 7 * mDensity;
            for (Marker marker : mMap.getMarkers()) {
                float x = (float) (width / 2.0 + worldX(marker.getPosition(), worldSize) - cx);
                float y = (float) (height / 2.0 + worldY(marker.getPosition(), worldSize) - cy);
                canvas.drawCircle(x, y - radius, radius, mPinPaint);
                canvas.drawLine(x, y - radius, x, y, mPinPaint);
                if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                    float textWidth = mTextPaint.measureText(marker.getTitle());
                    float pad = 6 * mDensity;
                    RectF bubble = new RectF(x - textWidth / 2 - pad, y - 2 * radius - pad * 2 - mTextPaint.getTextSize(),
                            x + textWidth / 2 + pad, y - 2 * radius - pad);
                    canvas.drawRoundRect(bubble, pad, pad, mBubblePaint);
                    canvas.drawText(marker.getTitle(), x - textWidth / 2, bubble.bottom - pad, mTextPaint);
                }
            }
            canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f  z%.0f",
                    camera.target.latitude, camera.target.longitude, camera.zoom),
                    6 * mDensity, height - 6 * mDensity, mTextPaint);
        }

        private static double worldX(LatLng p, double worldSize) {
            return (p.longitude + 180.0) / 360.0 * worldSize;
        }

        private static double worldY(LatLng p, double worldSize) {
            double sin = Math.sin(Math.toRadians(p.latitude));
            sin = Math.max(-0.9999, Math.min(0.9999, sin));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        }
    }
}
