/*
 * Starts Garlelio in basic or multi mode without any VPN interface, choosing the mode from the
 * TYPE extra of the start intent. onStartCommand records TYPE, launches run on a new thread, shows
 * a foreground notification, sets MainActivity.conectado and posts Mensaje(0). onDestroy releases
 * a held wake lock, stops Garlelio and posts Mensaje(1).
 */
package ixveto.william.revssl.servicios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.Mensaje;
import ixveto.william.revssl.R;
import ixveto.william.revssl.utils.ConfiguracionRevSSL;

import org.greenrobot.eventbus.EventBus;

import garlelio.Garlelio;

/**
 * Runs Garlelio as a foreground service without a VPN interface. The connection itself runs on
 * its own thread through run().
 */
public class noDirect extends Service implements Runnable {
    public NotificationCompat.Builder mBuilder;
    public NotificationManagerCompat notificationManager;
    String DEFAULT_CHANNEL_ID = "RevSSL Channel";
    /**
     * Set from the intent before the worker thread starts, because run reads it.
     */
    private String TYPE;
    private PowerManager.WakeLock wakeLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart; super.onStartCommand returns START_STICKY by
        // default, so the service may be recreated with a null intent and then starts nothing.
        if (intent != null) {
            this.TYPE = intent.getStringExtra("TYPE");

            // The thread starts before the notification, so Garlelio may already be connecting
            // while startForeground runs.
            new Thread(this).start();

            CreateNotification();

            MainActivity.conectado = true;

            EventBus.getDefault().post(new Mensaje(0, "", false));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    private void setWakelock() {
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "SocksIP::Tag");
            wakeLock.acquire();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void CreateNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Unlike DirectVPN, the channel name here is the package name; both use the same id,
            // and createNotificationChannel updates the name of an existing channel, so the latest
            // call decides the shown name.
            NotificationChannel mChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mChannel.setDescription("Notification Primary for " + getString(R.string.app_name));
            mChannel.setLightColor(Color.BLACK);
            NotificationManager m = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            m.createNotificationChannel(mChannel);

        }

        Intent notifyIntent = new Intent(this, MainActivity.class);
        int flags = 0;
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingNotifyIntent;
        // FLAG_IMMUTABLE is required from Android S; earlier versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingNotifyIntent = PendingIntent.getActivity(this,
                    7, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingNotifyIntent = PendingIntent.getActivity(this,
                    7, notifyIntent, flags);
        }


        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Not marked ongoing, but startForeground below keeps it shown while the service runs in
        // the foreground.
        mBuilder =
                new NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
                        .setSmallIcon(R.drawable.servicio)
                        .setContentIntent(pendingNotifyIntent)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.app_name) + "V" + pInfo.versionName)
                        .setWhen(0)
                        .setOnlyAlertOnce(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        notificationManager = NotificationManagerCompat.from(this);

        // Id 777 matches DirectVPN's notification, so both services use the same notification
        // slot.
        startForeground(777, mBuilder.build());

    }

    @Override
    public void run() {
        ConfiguracionRevSSL serConfRevSSL = MainActivity.confRevSSL.serConfRevSSL;

        // Any TYPE other than 'BASIC' selects multi mode; basic uses the B* fields with no
        // password, target or HWID and mode 0, while multi uses the M* fields, its password and
        // target, mode 1 and the startWithHWID flag.
        if (TYPE.equals("BASIC")) {
            Log.e(getClass().getName(), "BASIC");
            Garlelio.iniciarrev(String.valueOf(serConfRevSSL.BlistenPort), serConfRevSSL.BServer, serConfRevSSL.BSNI, serConfRevSSL.EnableProxy, serConfRevSSL.ProxyServer, "", "", 0, false);
        } else {
            Log.e(getClass().getName(), "MULTI");
            Garlelio.iniciarrev(String.valueOf(serConfRevSSL.MlistenPort), serConfRevSSL.MServer, serConfRevSSL.MSNI, serConfRevSSL.EnableProxy, serConfRevSSL.ProxyServer, serConfRevSSL.MPassword, serConfRevSSL.MServerTaraget, 1, serConfRevSSL.startWithHWID);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // wakeLock is set only by setWakelock; it is released only while held, because releasing
        // an unheld lock throws.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                Log.e("WAKELOCK", "is disabled");
                wakeLock.release();
            }
        }

        Garlelio.stoprev();

        // Code 1 with empty text tells listeners of a normal stop, the same event DirectVPN posts
        // on teardown.
        EventBus.getDefault().post(new Mensaje(1, "", false));
    }
}
