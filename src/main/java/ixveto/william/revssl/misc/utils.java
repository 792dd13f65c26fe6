/*
 * Holds static helpers for the tunnel side of the app: native hwid and iniciar methods backed by
 * the gojni library, small form helpers, and management of an external tun2socks process and a DNS
 * gateway. SetTun2SocksPath picks the binary for the running Android version. RunTun2Socks starts
 * it and blocks until it exits while two threads drain its output, and StopTun2Socks destroys the
 * last process started. The DNS config writer and the gateway both read the primary and secondary
 * servers from MainActivity.cps.
 */
package ixveto.william.revssl.misc;

import android.content.Context;
import android.os.Build;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.utils.ConfRevSSL;

import garlelio.Garlelio;

public class utils {
    public static native String hwid(Context context);
    public static native String iniciar(Context context);
    static {
        // Loaded once during class initialisation, before any native method can run; if the
        // library is missing, class initialisation fails.
        System.loadLibrary("gojni");
    }
    /**
     * Only the latest process is kept; each start overwrites these references, so StopTun2Socks
     * reaches only the most recent one.
     */
    private static ProcessBuilder p;
    private static Process proceso;
    public static void DisabledText(EditText str){
        str.setText("LOCKED");
        str.setEnabled(false);
    }
    /**
     * Returns true only when BSNI, BServer and the string form of BlistenPort are all non-empty.
     */
    public static boolean isValidBasic(ConfRevSSL cfc){
        if ( cfc.serConfRevSSL.BSNI.isEmpty() ||
                cfc.serConfRevSSL.BServer.isEmpty() ||
                String.valueOf(cfc.serConfRevSSL.BlistenPort).isEmpty()){
            return false;
        }else {
            return true;
        }
    }



    public static String Tun2SocksPath;
    public static void SetTun2SocksPath(Context ctx){
        // Android 5.0 and later run only position-independent executables, so the PIE build is
        // chosen there and the nopie build below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Tun2SocksPath = ctx.getApplicationInfo().nativeLibraryDir +"/"+"libtun2socks.so";
        }else{
            Tun2SocksPath = ctx.getApplicationInfo().nativeLibraryDir +"/"+"libtun2socksnopie.so";
        }
    }
    public static void StopTun2Socks(){
        // Does nothing if no process has been started.
        if (proceso != null) proceso.destroy();
    }

    private static String pathToConfig;
    /**
     * Copies the bundled asset template to pd.conf in the app files directory and fills its
     * {PRIMARY} and {SECONDARY} placeholders from the configured DNS servers.
     */
    private static void createDNSConfig(Context ctx) throws IOException {
        pathToConfig = ctx.getFilesDir().getAbsolutePath()+ "/"+ "pd.conf";
        InputStream isi = ctx.getAssets().open("shell/pd.conf");
        File g = new File(pathToConfig);
        FileOutputStream fos = new FileOutputStream(g);
        int n;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while(true){
            byte[] buf = new byte[2048];
            n = isi.read(buf);
            if (n <0){
                break;
            }
            bos.write(buf,0,n);
            bos.flush();
        }
        byte[] datos = bos.toByteArray();
        // Decoding here and getBytes below both use the platform default charset.
        String creado = new String(datos).replace("{PRIMARY}", MainActivity.cps.PrimaryDNS).replace("{SECONDARY}",MainActivity.cps.SecondaryDNS);
        fos.write(creado.getBytes());
        fos.flush();
        bos.close();
        fos.close();
        isi.close();

    }

    public static void RunTun2Socks(Context ctx,List<String> cmd) throws IOException, InterruptedException {
        // The app files directory is the working directory, so relative paths in cmd resolve
        // there.
        p = new ProcessBuilder(cmd).directory(ctx.getFilesDir());
        proceso = p.start();


        final  InputStream out = proceso.getErrorStream();
        final  InputStream reader = proceso.getInputStream();
        // Vaciar las salidas del proceso para que no se bloquee
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true){
                        byte[] buffer = new byte[2048];
                        if (!(out.read(buffer)>-1)){
                            break;
                        }
                    }

                }catch (Exception e){

                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    while (true){
                        byte[] buffer = new byte[2048];
                        if (!(reader.read(buffer) > -1)){
                            break;
                        }
                    }
                }catch (IOException c){

                }
            }
        }).start();
        // Blocks the caller until the process exits, so this must run off the UI thread; the drain
        // threads end when the process closes its streams.
        proceso.waitFor();
    }

    public static void ServiceGatewayDNS(Context ctx, boolean valor) throws IOException, InterruptedException {
        if (valor) {
            // Runs on its own thread with a listen address on all interfaces at port 8395, the two
            // configured servers with port 53 appended, and a cache file path.
            new Thread(() -> Garlelio.startdns("0.0.0.0:8395", MainActivity.cps.PrimaryDNS+":53", MainActivity.cps.SecondaryDNS+":53","/data/data/ixveto.william.revssl/cache/bin.cache")).start();
        }else {
            // Stopping runs on the calling thread.
            Garlelio.stopdns();
        }
    }
}
