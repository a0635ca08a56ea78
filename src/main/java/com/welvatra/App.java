/*
 * Sets up process-wide state when the application starts. onCreate calls
 * createNotificationChannel, which registers the "radarChannel" notification channel on Android
 * 8.0 and later. On every version, it then starts OneSignal with verbose logcat logging, and with
 * notifications that arrive while the app is in focus shown as system notifications.
 */
package com.welvatra;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.onesignal.OneSignal;

public class App extends Application {
    /**
     * Notifications posted with this ID go to the channel registered in createNotificationChannel.
     */
    public static final String CHANNEL_ID = "radarChannel";

    private void createNotificationChannel() {
        // Crea el canal de notificación obligatorio en Oreo (SDK 26) o superior
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Radar",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

        // --- INICIALIZACIÓN DE ONESIGNAL ---
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal setup sits outside the version check, so it runs on every Android version,
        // once per process start.
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.a(true);
        builder.init();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Crea el canal e inicializa OneSignal
        createNotificationChannel();
    }
}
