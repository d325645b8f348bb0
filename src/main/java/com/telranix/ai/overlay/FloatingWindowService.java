package com.telranix.ai.overlay;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.telranix.ai.R;
import com.telranix.ai.data.DeviceDataCollector;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.PrefsManager;

import java.util.Locale;

/**
 * Foreground service behind the "overlay_enabled" setting: a small window over other apps with the
 * live CPU and memory load, refreshed every refresh interval. SettingsFragment starts it only
 * once the overlay permission is granted and stops it when the setting goes off.
 */
public class FloatingWindowService extends Service {

    private static final String CHANNEL_ID = "floating_window";
    private static final int NOTIFICATION_ID = 2001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private TextView overlayView;
    private DeviceDataCollector collector;
    private Runnable refreshRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.overlay_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_view)
                .setContentTitle(getString(R.string.overlay_notification_title))
                .setOngoing(true)
                .build());

        collector = new DeviceDataCollector(this);
        overlayView = new TextView(this);
        overlayView.setTextSize(12);
        overlayView.setTextColor(0xFFFFFFFF);
        overlayView.setBackgroundColor(0x99000000);
        overlayView.setPadding(12, 6, 12, 6);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlayView, lp);

        // Same fallback as the live sensor rows: an interval of 0 (refresh off) still updates every 2 s.
        PrefsManager prefs = new PrefsManager(this);
        final long interval = prefs.getRefreshIntervalMs() > 0 ? prefs.getRefreshIntervalMs() : 2_000L;
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                DeviceStatus s = collector.getDeviceStatus();
                overlayView.setText(String.format(Locale.US, "CPU %.0f%%  RAM %.0f%%",
                        s.cpuUsage, s.memoryUsagePercent));
                handler.postDelayed(this, interval);
            }
        };
        handler.post(refreshRunnable);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        if (overlayView != null) windowManager.removeView(overlayView);
        super.onDestroy();
    }
}
