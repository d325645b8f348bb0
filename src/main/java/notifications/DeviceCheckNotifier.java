/*
 * Posts a local notification on a single channel, creating the channel first on API 26 and later.
 * Tapping it brings MainActivity forward. canNotify reports whether posting is allowed; notify
 * itself does not call it.
 */
package notifications;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.telranix.ai.MainActivity;
import com.telranix.ai.R;

/** Posts the app's local device-check notifications on one channel; a tap opens the app. */
public final class DeviceCheckNotifier {

    /**
     * Used for both channel creation and the builder, so the two must stay equal or posts on O+ go
     * to a channel that does not exist.
     */
    public static final String CHANNEL_ID = "device_check";

    private DeviceCheckNotifier() {}

    /** From API 33 posting needs the POST_NOTIFICATIONS runtime permission. */
    public static boolean canNotify(Context ctx) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public static void notify(Context ctx, int id, String title, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the user's settings, so doing this
            // on every call is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.notif_channel_device_check),
                    NotificationManager.IMPORTANCE_DEFAULT);
            ctx.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent open = new Intent(ctx, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, giving each id its own PendingIntent.
        // FLAG_IMMUTABLE is required from API 31.
        PendingIntent pi = PendingIntent.getActivity(ctx, id, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Posting again with the same id replaces the shown notification instead of adding a
        // second one.
        NotificationManagerCompat.from(ctx).notify(id,
                new NotificationCompat.Builder(ctx, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_sys_warning)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(pi)
                        .setAutoCancel(true)
                        .build());
    }
}
