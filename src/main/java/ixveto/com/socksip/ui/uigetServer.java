/*
 * Requests credentials for key and applies them to the shared tunnel configuration. InBackground
 * calls Garlelio.getpassword(key) and keeps either the parsed array or an error message.
 * InForeground reports the error, or writes the server address and password into
 * MainActivity.confRevSSL when no lock flag is set. It then saves the settings and refreshes the
 * pager.
 */
package ixveto.com.socksip.ui;

import android.content.Context;
import android.widget.Toast;

import ixveto.com.socksip.utils.AlertInterface;
import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.utils.ConfiguracionRevSSL;

import org.json.JSONArray;
import org.json.JSONException;

import garlelio.Garlelio;

public class uigetServer implements AlertInterface {
    private JSONArray ja;
    private Context ctx;
    private String key;
    private boolean error=false;
    private String errrosms;
    public uigetServer(String key, Context ctx) {
        this.key=key;
        this.ctx=ctx;
    }

    @Override
    public void InBackground() {
        // Expects a JSON array of ip then password. Empty text, a SIGNAL7 prefix or invalid JSON
        // sets error and its message.
        String getpass=Garlelio.getpassword(key);
        if(getpass.isEmpty()){
            errrosms="Fail: no answer for this server";
            error=true;
            return;
        }
        if(getpass.startsWith("SIGNAL7")){
            errrosms=getpass;
            error=true;
            return;
        }
        try {
            ja = new JSONArray(getpass);
        } catch (JSONException e) {
            errrosms="Fail: "+e.getMessage();
            error=true;
        }
    }

    @Override
    public void InForeground() {
        if(error){
            Toast.makeText(ctx, errrosms, Toast.LENGTH_LONG).show();
        }else{
            try {
                // Index 0 is the address and index 1 is the password. An array with fewer than two
                // entries throws, and the exception message is shown.
                String ip=ja.getString(0);String  password=ja.getString(1);
                ConfiguracionRevSSL conf=MainActivity.confRevSSL.serConfRevSSL;
                // The config is changed only when all four lock flags are false. Otherwise nothing
                // is written.
                if(!conf.LockALL&&!conf.LockPassword&&!conf.LockServer&&!conf.startWithHWID){
                    // The new address replaces the host but keeps the old port. For example,
                    // MServer "a:8080" with ip "b" gives "b:8080". MServer "a", with no colon,
                    // gives "b:80".
                    String[] msplit = MainActivity.confRevSSL.serConfRevSSL.MServer.split(":");
                    String mserver;
                    if(msplit.length>=2){
                        mserver=ip+":"+msplit[1];
                    }else{
                        mserver=ip+":80";
                    }
                    // DServer is handled the same way, keeping its own port or falling back to 80.
                    String[] dsplit = MainActivity.confRevSSL.serConfRevSSL.DServer.split(":");
                    String dserver;
                    if(dsplit.length>=2){
                        dserver=ip+":"+dsplit[1];
                    }else{
                        dserver=ip+":80";
                    }
                    // Both server pairs receive the same password.
                    MainActivity.confRevSSL.serConfRevSSL.MServer=mserver;
                    MainActivity.confRevSSL.serConfRevSSL.MPassword=password;
                    MainActivity.confRevSSL.serConfRevSSL.DServer=dserver;
                    MainActivity.confRevSSL.serConfRevSSL.DPassword=password;
                    // The settings are saved before the pager is refreshed.
                    MainActivity.confRevSSL.SaveSettings();
                    // Reseting is true only while notifyDataSetChanged runs, and it is set back to
                    // false right after.
                    MainActivity.Reseting=true;
                    MainActivity.mSectionsPagerAdapter.notifyDataSetChanged();
                    MainActivity.Reseting=false;
                    Toast.makeText(ctx, "Server added, Thankyou for support ", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(ctx, "Error config locked, o block: IPServer,Password,startwithHWID or lockALL", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ctx, "Fail: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }
}
