/*
 * Shows an AlertDialog in one of two modes, chosen by whether a message was set. With a message,
 * the dialog displays it and offers to copy it to the clipboard. With none, a background thread
 * fetches a JSON array of message, link and version code and compares that version code with the
 * installed one. Only when the remote version is higher does it post a dialog to the UI thread
 * whose button opens the link. SetMensaje returns this so it can be chained before MostrarMensaje.
 */
package ixveto.william.revssl.misc;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;

public class dialogo {
    private Context ctx;
    private AlertDialog.Builder mAlertdialog;
    private String HWID;
    /**
     * The empty default selects update-check mode in MostrarMensaje; the value must not be null,
     * since MostrarMensaje calls equals on it.
     */
    private String mensaje ="";
    private Activity activad;
    public dialogo(Context con, Activity act) {

        this.ctx = con;
        this.activad =act;
    }

    public dialogo SetMensaje(String msj){
        this.mensaje = msj;
        return this;
    }
    public void MostrarMensaje(){
        // The builder is created on the calling thread and is later reused from the UI thread by
        // the update path through runOnUiThread.
        mAlertdialog = new AlertDialog.Builder(ctx);
        if(this.mensaje.equals("")) {
             ExecutionThread();
        }else {
               CopyClipBoarMessage(mensaje);
        }
    }
    private void CopyClipBoarMessage(String sms){
        mAlertdialog.setMessage(sms);
        mAlertdialog.setPositiveButton("Copy ClipBoard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the mensaje field rather than the sms argument; the two are equal because
                // the only caller passes mensaje.
                ClipData clip = ClipData.newPlainText("HWID",mensaje);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ctx, "HWID Copied", Toast.LENGTH_LONG).show();
            }
        });
        mAlertdialog.show();
    }

    private void ExecutionThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if the package lookup fails, so any positive remote version then counts
                // as newer.
                int versionActual = 0;
                try {
                    versionActual = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception s) {
                    s.printStackTrace();
                }
                HttpsURLConnection con = null;
                try {
                    URL url = new URL("https://updates.example/update.php?revi=true");
                    con = (HttpsURLConnection) url.openConnection();
                    con.setRequestProperty("User-Agent", "Go-http-client/2.0");
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    InputStream inputStream = con.getInputStream();
                    // Reads in chunks of up to 2048 bytes until read returns -1 at end of stream.
                    while (true) {
                        int n = inputStream.read(buffer, 0, buffer.length);
                        if (n == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, n);
                    }
                    inputStream.close();
                    // Respuesta: [mensaje, enlace, versionCode]
                    String respuesta = byteArrayOutputStream.toString();
                    JSONArray js = new JSONArray(respuesta);
                    // A missing index or a non-numeric version throws, and the empty catch below
                    // ends the check without any message.
                    int versionNueva = js.getInt(2);
                    String mensaje = js.getString(0);
                    String link = js.getString(1);
                    // Example: installed versionCode 12 with remote 13 shows the dialog; 12
                    // against 12 shows nothing.
                    if (versionNueva > versionActual) {
                            // Dialogs must be shown on the UI thread, so showing is posted to the
                            // activity.
                            activad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MostarDialogo(mensaje,link);
                            }
                        });
                    }
                } catch (Exception e) {

                } finally {
                    // Disconnects whether the request succeeded or threw.
                    if (con != null) con.disconnect();
                }

            }
        }).start();
    }

    private void MostarDialogo(String sms,final String link){
            mAlertdialog.setMessage(sms);
        mAlertdialog.setPositiveButton("Ok,Thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // Opens the link from the server response in whatever app handles its scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    activad.startActivity(intent);
            }
        });
        mAlertdialog.show();
    }

}
