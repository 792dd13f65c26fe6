/*
 * Runnable that, for service 0, starts the DNS gateway helper, hands the VPN tun descriptor to
 * tun2socks over a filesystem local socket, and launches tun2socks. tun2socks points at the local
 * SOCKS port DlistenPort. setParcelFileDescriptor must be called before run, because the sender
 * thread reads pf. Launch errors are reported as an EventBus Mensaje with code 777.
 */
package ixveto.william.revssl.utils;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.Mensaje;
import ixveto.william.revssl.misc.utils;

import org.greenrobot.eventbus.EventBus;

public class MultiUsos implements Runnable {
    private Context ctx;
    private int service;
    private ParcelFileDescriptor pf;

    public MultiUsos (Context ctx, int service) {
        this.ctx = ctx;
        this.service=service;
    }

    public void setParcelFileDescriptor(ParcelFileDescriptor pf) {
        this.pf = pf;
    }

    private void RunBinario() {
        try {
            // IOException and InterruptedException are only printed, so tun2socks is started even
            // if this step fails.
            utils.ServiceGatewayDNS(ctx, true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The same path is passed to tun2socks with --sock, so both sides meet at this file.
        final String path = new File(ctx.getFilesDir(), "sock_path").getAbsolutePath();

        // Passes the tun file descriptor to the tunnel process over the local socket, retrying a few times
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tries = 0;
                // Each attempt sleeps 1 s and then connects. tries counts failures: failures at 0
                // through 5 raise it to 6, and the seventh failure sees 6 > 5 and stops. That
                // gives at most 7 attempts over about 7 s. The thread runs alongside the launch
                // below, and the retries cover the socket not existing yet.
                while (true) try (LocalSocket localSocket = new LocalSocket()) {
                    Thread.sleep(1000L);
                    localSocket.connect(new LocalSocketAddress(path,
                            LocalSocketAddress.Namespace.FILESYSTEM));

                    localSocket.setFileDescriptorsForSend(
                            new FileDescriptor[]{
                                    pf.getFileDescriptor()
                            });
                    // The descriptor set above travels with this next write. The single byte
                    // carries it, and then the loop ends.
                    localSocket.getOutputStream().write(42);
                    break;
                } catch (Exception e) {
                    if (tries > 5) break;
                    tries += 1;
                }
            }
        }).start();


        List<String> cmd = new ArrayList<>();
        cmd.add(utils.Tun2SocksPath);
        cmd.add("--netif-ipaddr");
        cmd.add("172.16.0.1");
        cmd.add("--netif-netmask");
        cmd.add("255.240.0.0");
        cmd.add("--socks-server-addr");

        cmd.add("127.0.0.1" + ":" + String.valueOf(MainActivity.confRevSSL.serConfRevSSL.DlistenPort));

        cmd.add("--tunmtu");
        cmd.add("1500");
        cmd.add("--sock");
        cmd.add(path);
        cmd.add("--dnsgw");
        cmd.add("172.16.0.2:8395");

        // The udpgw option is added only when cps exists and EnableUDP is true.
        if (MainActivity.cps != null)
            if (MainActivity.cps != null && MainActivity.cps.EnableUDP) {
                Log.e("ENABLE ", "FOR UDP");
                cmd.add("--udpgw-remote-server-addr");
                cmd.add("127.0.0.1:7300");
            }

        // A launch failure is logged and shown in the debug field.
        try {
            utils.RunTun2Socks(ctx,  cmd);
        } catch (Exception e) {
            Log.e("Tun2socks", e.toString());
            EventBus.getDefault().post(new Mensaje(777, "tun2socks failed: " + e, false));
        }
    }

    @Override
    public void run() {
          // Any other service value does nothing.
          if (this.service == 0)
              RunBinario();

    }
}
