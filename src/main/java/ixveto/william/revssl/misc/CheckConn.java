/*
 * Runs as an AsyncTask. onPreExecute shows a non-cancelable dialog, doInBackground waits two
 * seconds and checks the settings off the UI thread, and onPostExecute reports the outcome. It
 * rewrites the shared MainActivity.confRevSSL.serConfRevSSL, putting a resolved address in the
 * host part of DServer or ProxyServer. Once the service is started it sets MainActivity.conectado.
 * On success it runs AdProgressDialog, whose callback posts a Mensaje on EventBus. A missing
 * server or password brings up a choice dialog, and other errors a toast.
 */
package ixveto.william.revssl.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.Mensaje;
import ixveto.william.revssl.servicios.DirectVPN;
import ixveto.william.revssl.utils.ConfiguracionRevSSL;

import org.greenrobot.eventbus.EventBus;

import garlelio.Garlelio;

/**
 * Validates the D* settings and resolves the server or proxy host. It then checks them through
 * Garlelio and starts DirectVPN. Every failure sets error and message for onPostExecute.
 */
public class CheckConn extends AsyncTask {

    /**
     * User-facing text of the failure; read only when error is true.
     */
    private String message;
    private boolean error = false;
    /**
     * Set only for a missing DServer or DPassword, and chooses the dialog over a toast.
     */
    private boolean isNeedGenerated = false;
    private Activity ctx;
    ProgressDialog cargando;

    public CheckConn(Activity c){
        this.ctx = c;
    }

    @Override
    protected void onPreExecute() {
        cargando = new ProgressDialog(ctx);
        cargando.setIndeterminate(true);
        cargando.setCancelable(false);
        cargando.setTitle("Status");
        cargando.setMessage("Connecting...");
        cargando.show();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {



        try{
            Thread.sleep(2000);
        }
        catch (InterruptedException ex){
            ex.printStackTrace();
        }

        try{
            // confRevSSL is the same object as MainActivity.confRevSSL.serConfRevSSL, so the host
            // rewrites below are what Garlelio.verificar later reads.
            ConfiguracionRevSSL confRevSSL = MainActivity.confRevSSL.serConfRevSSL;
            if(confRevSSL.DSNI.isEmpty()){
                // An empty SNI is replaced in the shared settings themselves, not only for this
                // attempt.
                confRevSSL.DSNI = "www.example.com";
            }
            if(confRevSSL.DServer.isEmpty() || confRevSSL.DPassword.isEmpty()){
                error = true;
                message = "Error need generate";
                isNeedGenerated = true;
                return null;
            }
            // With the proxy enabled, only ProxyServer is resolved; DServer is passed on as it
            // stands.
            if(confRevSSL.EnableProxy){
                String[] arraytest = confRevSSL.ProxyServer.split(":");
                if(arraytest.length<2){
                    error = true;
                    message = "bad Format Proxy";
                    return null;
                }
                SocketAddress prox = GetIP(confRevSSL.ProxyServer);
                if(prox == null){
                    error = true;
                    message = "Cannot resolve Proxy Server";
                    return null;
                }

                String server = ((InetSocketAddress) prox).getHostString();
                MainActivity.confRevSSL.serConfRevSSL.ProxyServer = MainActivity.confRevSSL.serConfRevSSL.ProxyServer.substring(MainActivity.confRevSSL.serConfRevSSL.ProxyServer.indexOf(":"));
                MainActivity.confRevSSL.serConfRevSSL.ProxyServer = (server+MainActivity.confRevSSL.serConfRevSSL.ProxyServer);
            }
            else {
                String[] testServer = MainActivity.confRevSSL.serConfRevSSL.DServer.split(":");
                if(testServer.length<2){
                    error = true;
                    message = "Bad format Server";
                    return null;
                }
                SocketAddress server = GetIP(MainActivity.confRevSSL.serConfRevSSL.DServer);
                if (server == null) {
                    error = true;
                    message = "Cannot resolve server";
                    return null;
                }
                String salida = ((InetSocketAddress) server).getHostString();
                // Same rewrite for the server: the resolved host followed by the original ":port"
                // suffix.
                MainActivity.confRevSSL.serConfRevSSL.DServer = MainActivity.confRevSSL.serConfRevSSL.DServer.substring(MainActivity.confRevSSL.serConfRevSSL.DServer.indexOf(":"));
                MainActivity.confRevSSL.serConfRevSSL.DServer = (salida+MainActivity.confRevSSL.serConfRevSSL.DServer);
            }
            Garlelio.configurarinstancia(null);
            // An empty result means the check passed; any other string becomes the message shown
            // to the user.
            String r = Garlelio.verificar(String.valueOf(confRevSSL.DlistenPort),confRevSSL.DServer,confRevSSL.DSNI,confRevSSL.EnableProxy,confRevSSL.ProxyServer,confRevSSL.DPassword,"",2L,confRevSSL.startWithHWID);
            if(!r.equals("")){
                error = true;
                message = r;
                return null;
            }
            startServiceVPN();
        }
        catch(Exception ex){
            error=true;
            message = "Cannot resolve Addres";
        }
        return null;
    }

    private void startServiceVPN() {
        Intent intent = new Intent(ctx, DirectVPN.class);
        ctx.startService(intent);
        // conectado is set as soon as startService returns, without waiting for the service to
        // run.
        MainActivity.conectado = true;
    }

    /**
     * Returns null for input without ':' or for a host that cannot be resolved. The address is
     * unresolved and its port 80 is never read; callers use only getHostString.
     */
    private SocketAddress GetIP(String Destine) {
        String[] partes = Destine.split(":");
        if(partes.length<2){
            return null;
        }
        try{
            // A dotted quad anywhere in the string skips DNS and keeps partes[0] as written.
            Matcher matcher = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+").matcher(Destine);
            boolean isIp = matcher.find();
            if(isIp) {
                return InetSocketAddress.createUnresolved(partes[0], 80);
            }
            InetAddress addr;
            try {
                // The DNS lookup blocks, which is why this runs from doInBackground.
                addr = InetAddress.getByName(partes[0]);
            } catch (UnknownHostException e) {
                return null;
            }
            // createUnresolved does no lookup, so getHostString returns the numeric address
            // exactly as given.
            return InetSocketAddress.createUnresolved(addr.getHostAddress(), 80);
        }
        catch (Exception ex){
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // A destroyed activity can show no dialog, so the result is dropped then. A page rebuilt
        // later learns the connected state from MainActivity.conectado.
        if(!ctx.isDestroyed()){
            if(cargando!=null){
                if(cargando.isShowing()){
                    cargando.dismiss();
                }
            }
    } else return;
        // On success the ad dialog runs first, and the connected event is posted only from its
        // callback.
        if(!error){
            new AdProgressDialog(ctx,new fragCallback(){

                @Override
                public void callback() {
                    EventBus.getDefault().post(new Mensaje(0,"",false));
                }
            }).execute();
        }
        else{
            if(isNeedGenerated){
                ShowNoticeForFill();
            }
            else{
                Toast.makeText(ctx,message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void ShowNoticeForFill() {
     AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
     alert.setTitle("oops! something is missing").setMessage("-To be able to connect you can select a free server.\n\n-You can also configure manually with the data of your own server.")
             .setPositiveButton("Select server", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialogInterface, int i) {
                     // "Select server" hands over to MainActivity.LoadEspecialServers.
                     MainActivity.LoadEspecialServers();
                 }
             }).setNegativeButton("Manually configure", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int i) {
            // "Manually configure" switches MainActivity.mViewPager to page index 3.
            MainActivity.mViewPager.setCurrentItem(3);
         }
     }).show();
    }


}
