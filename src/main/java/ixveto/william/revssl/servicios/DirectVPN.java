/*
 * Sets up an Android VPN interface whose routes and DNS servers come from MainActivity's settings,
 * then starts Garlelio in direct mode and a tun2socks worker fed with that interface, each on its
 * own thread. onStartCommand runs the steps in a fixed order: routeTraffic fills the Builder,
 * establish yields the descriptor pf, a notification is posted, the two workers start, and a
 * Mensaje(0) event announces the start. The static ctx and notificationManager let StopVPN reach
 * the running instance from outside. onDestroy closes pf, stops both workers, calls
 * utils.ServiceGatewayDNS with false and posts Mensaje(1).
 */
package ixveto.william.revssl.servicios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.util.Map;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.Mensaje;
import ixveto.william.revssl.R;
import ixveto.william.revssl.misc.CIDRIP;
import ixveto.william.revssl.misc.NetworkSpace;
import ixveto.william.revssl.misc.utils;
import ixveto.william.revssl.utils.ConfiguracionRevSSL;
import ixveto.william.revssl.utils.MultiUsos;

import org.greenrobot.eventbus.EventBus;

import garlelio.Garlelio;

public class DirectVPN extends VpnService {

    /**
     * Set only by CreateNotification and cleared by StopVPN, so a non-null value marks an instance
     * whose start got past the notification step.
     */
    private static NotificationManagerCompat notificationManager;
    /**
     * The running instance, used by StopVPN and handed to kitKatCallBack; it is assigned before
     * StartRevDirect so the callback receives it.
     */
    private static VpnService ctx;
    /**
     * The same channel id as noDirect, so both services post through one notification channel.
     */
    String DEFAULT_CHANNEL_ID = "RevSSL Channel";
    private Builder builder;
    private NotificationCompat.Builder mBuilder;
    /**
     * The established TUN descriptor; null means nothing is running, which is what onDestroy tests
     * to avoid a second teardown.
     */
    private ParcelFileDescriptor pf;
    /**
     * Held only when EnableWakeLock is set; released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        try {

            // Configurar instancia del VPN
            builder = new Builder();

            ctx = this;
            // ENRUTAR TRAFICO
            routeTraffic();
            // establish returns null when the app has not been prepared for VPN use, for example
            // when the user has not granted or has revoked consent; the service then stops before
            // anything else starts.
            pf = builder.establish();
            if (pf == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            // The notification and both workers start only after the interface exists, and
            // StartTun2Socks needs pf.
            CreateNotification();
            // Iniciar Garlelio
            StartRevDirect();
            // Iniciar Tun2Socks con la interfaz VPN
            StartTun2Socks(pf);

            // Code 0 tells listeners the connection is up; it is posted as soon as both worker
            // threads are launched, before either reports anything.
            EventBus.getDefault().post(new Mensaje(0, "", false));

            // WakeLock
            if (MainActivity.cps.EnableWakeLock) {
                Log.e("GoLog", "Seted WakeLock");
                setWakelock();
            }

        } catch (Exception e) {
            // A failed start is reported to the page and the service stops.
            EventBus.getDefault().post(new Mensaje(1, e.toString(), false));
            stopSelf();
        }
        // With START_NOT_STICKY, the system does not recreate the service if the process is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off; a failure is only shown as a
     * toast, and the VPN keeps running.
     */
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

    /**
     * Inicia REV con el método Direct
     */
    private void StartRevDirect() {

        // Before Lollipop there is no per-app exclusion. Garlelio is instead given a callback
        // through which it can protect its sockets from the tunnel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Garlelio.configurarinstancia(new kitKatCallBack(ctx));
        }
        // The Garlelio start runs on its own thread, not the service's main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfiguracionRevSSL serConfRevSSL = MainActivity.confRevSSL.serConfRevSSL;
                // Arguments come from the direct-mode D* fields, with an empty string in the
                // seventh slot and mode 2, where noDirect passes 0 or 1 for its basic and multi
                // modes.
                Garlelio.iniciarrev(String.valueOf(serConfRevSSL.DlistenPort), serConfRevSSL.DServer, serConfRevSSL.DSNI, serConfRevSSL.EnableProxy, serConfRevSSL.ProxyServer, serConfRevSSL.DPassword, "", 2, serConfRevSSL.startWithHWID);

            }
        }).start();

        Log.e(getClass().getName(), "Rev Direct started");
    }


    /**
     * Inicia Tun2Socks
     *
     * @param interfase Interfaz TUN que interpreta el sistema
     */
    private void StartTun2Socks(final ParcelFileDescriptor interfase) {

        // The TUN descriptor is handed over before the thread starts; the service keeps its own
        // reference in pf and closes it in onDestroy.
        MultiUsos usos = new MultiUsos(this, 0);
        usos.setParcelFileDescriptor(interfase);
        new Thread(usos).start();
        Log.e(getClass().getName(), "Tun2socks Started");
    }

    private void CreateNotification() {

        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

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

        // Objeto PendingIntent que se activará al pulsar la notificación
        PendingIntent pendingNotifyIntent;
        // From Android S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there; older versions get no flags.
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

        // The notification is ongoing, so the user cannot swipe it away, but it is posted with
        // notify rather than startForeground; its text includes the version name read above.
        mBuilder =
                new NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
                        .setSmallIcon(R.drawable.servicio)
                        .setContentIntent(pendingNotifyIntent)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.app_name) + " V" + pInfo.versionName + " Direct SSL Connected")
                        .setWhen(0)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);


        notificationManager = NotificationManagerCompat.from(this);

        // notificationID allows you to update the notification later on.
        int notificationID = 777;
        // StopVPN cancels id 777, so the two values must stay in step.
        notificationManager.notify(notificationID, mBuilder.build());

    }

    /**
     * Configurar Enrutamiento de VPN
     */
    private void routeTraffic() {
        String server;

        builder.setSession(getString(R.string.app_name))
                .setMtu(1500)
                .addAddress("172.16.0.2", 12)
                .addDnsServer(MainActivity.cps == null ? "8.8.8.8" : MainActivity.cps.PrimaryDNS)
                .addDnsServer(MainActivity.cps == null ? "8.8.4.4" : MainActivity.cps.SecondaryDNS);

        // With a proxy enabled, the proxy host, not the server, is the address tagged false below.
        if (MainActivity.confRevSSL.serConfRevSSL.EnableProxy) {
            server = MainActivity.confRevSSL.serConfRevSSL.ProxyServer;
        } else {
            server = MainActivity.confRevSSL.serConfRevSSL.DServer;
        }
        Log.e("DIRECCION IP", server);
        String[] direccion = server.split(":");


        // Enrutamiento

        NetworkSpace NS = new NetworkSpace();
        NS.addIP(new CIDRIP(MainActivity.cps != null ? MainActivity.cps.PrimaryDNS : "8.8.8.8", 32), true);
        NS.addIP(new CIDRIP(MainActivity.cps != null ? MainActivity.cps.SecondaryDNS : "8.8.4.4", 32), true);
        NS.addIP(new CIDRIP("0.0.0.0", 0), true);
        NS.addIP(new CIDRIP("10.0.0.0", 8), false);
        NS.addIP(new CIDRIP(direccion[0], 32), false);
        NS.addIP(new CIDRIP("172.16.0.0", 12), false);
        NS.addIP(new CIDRIP("192.168.0.0", 16), false);
//RUTAS PERSONALIZADAS
        if (MainActivity.cps.EnableCustom) {
            String valor = MainActivity.cps.CustomRoute;
            valor = valor.trim();
            try {
                String[] cidr = valor.split(";");
                for (String porcion : cidr) {
                    String[] datospor = porcion.split("/");
                    NS.addIP(new CIDRIP(datospor[0], Integer.valueOf(datospor[1])), false);
                }
            } catch (Exception e) {
                Log.e("RUTAS", e.getMessage());
            }

        }

        // addDisallowedApplication exists only from Lollipop, so on older versions no app is
        // excluded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the keys are read; each entry's Boolean value does not change the outcome.
            for (Map.Entry<String, Boolean> entry : MainActivity.cps.byPassApps.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                try {
                    String paquete = entry.getKey();
                    // The app's own package is refused here, so it is never excluded from its own
                    // VPN.
                    if (paquete.equals(getPackageName())) {
                        Log.e(getClass().getName(), "Forbidden");
                    } else {
                        Log.e("QUEPEX", paquete);
                        // Throws NameNotFoundException for a package that is not installed; that
                        // entry is logged and the loop goes on.
                        builder.addDisallowedApplication(paquete);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }

        // Each route is added on its own, so one rejected route is logged and the rest still
        // apply.
        for (NetworkSpace.ipAddress route : NS.getPositiveIPList()) {
            try {
                builder.addRoute(route.getIPv4Address(), route.networkMask);
            } catch (Exception e) {
                Log.e("Rutas", e.getMessage());
            }
        }

    }

    /**
     * Static so it can be called without a reference to the service.
     */
    public static void StopVPN() {

        // notificationManager is only set by CreateNotification, so this does nothing until a
        // start has succeeded. onDestroy is then run directly to tear everything down; the
        // system's own onDestroy after stopSelf then finds nothing left to stop.
        if (notificationManager != null) {
            notificationManager.cancel(777);
            notificationManager = null;
            ctx.onDestroy();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("STATUS", "STOP APP");
        // Without an interface nothing was started, or this instance is already torn down.
        if (pf == null) return;

        // The lock exists only if EnableWakeLock was set, and it is released only while held,
        // because releasing an unheld lock throws.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                Log.e("WAKELOCK", "is disabled");
                wakeLock.release();
            }

        }
        if (pf != null) {
            try {
                pf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing pf makes any further onDestroy call return early.
            pf = null;
        }
        // stopSelf ends the service when onDestroy was reached through StopVPN rather than by the
        // system.
        stopSelf();

        // Garlelio and tun2socks are stopped only after the interface is closed.
        Garlelio.stoprev();
        utils.StopTun2Socks();

        StopServiceDNS();
        EventBus.getDefault().post(new Mensaje(1, "", false));
    }

    /**
     * ServiceGatewayDNS declares InterruptedException, so it runs on a separate thread and
     * onDestroy returns without waiting; its errors are only printed.
     */
    private void StopServiceDNS() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    utils.ServiceGatewayDNS(DirectVPN.this, false);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
