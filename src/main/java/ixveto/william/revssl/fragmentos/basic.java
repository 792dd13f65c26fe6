/*
 * Edits the basic-mode SNI, server and listen port held in MainActivity.confRevSSL.serConfRevSSL.
 * onCreateView binds the fields, fills them from the configuration and publishes the page layout
 * and the fragment in static fields that general reads. onPause writes the fields back and saves
 * the settings.
 */
package ixveto.william.revssl.fragmentos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.R;
import ixveto.william.revssl.misc.utils;
import ixveto.william.revssl.utils.ConfiguracionRevSSL;

public class basic extends Fragment {
    EditText msni;
    EditText mserver;
    EditText mlisten;
    /**
     * Static so that general can walk this page's fields. It stays null until onCreateView has
     * run.
     */
    public static LinearLayout viewBasic;
    /**
     * Lets general call onPause directly, which saves this page before a connection starts.
     */
    public static Fragment sfragBasic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View basicview = inflater.inflate(R.layout.fragment_basic, container, false);
        viewBasic=basicview.findViewById(R.id.padre);
        SetViews(basicview);
        setConfig();
        sfragBasic = this;
        return basicview;
    }

    private void setConfig() {
        ConfiguracionRevSSL tmp = MainActivity.confRevSSL.serConfRevSSL;
        // A locked value is never shown: its field goes to utils.DisabledText instead, and a
        // locked port field is simply disabled.
        if (!tmp.LockSNI)   msni.setText(tmp.BSNI);
        else utils.DisabledText(msni);
        if (!tmp.LockServer)  mserver.setText(tmp.BServer);
        else utils.DisabledText(mserver);
        if (!tmp.LockALL) mlisten.setText(String.valueOf(tmp.BlistenPort));
        else mlisten.setEnabled(false);
        Log.e("BASIC","HAS LOADED");
    }

    /**
     * Nothing is saved while MainActivity.Reseting is set. Locked SNI and server values are not
     * overwritten, nor is the port under LockALL. An empty or non-numeric port stores 8080.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(MainActivity.Reseting)
            return;
        ConfiguracionRevSSL tmp= MainActivity.confRevSSL.serConfRevSSL;
        // Each field is copied only under the same lock test that setConfig used, so locked values
        // are never replaced by what the disabled fields hold.
        if (!tmp.LockSNI)  tmp.BSNI = msni.getText().toString();
        if(!tmp.LockServer)  tmp.BServer=mserver.getText().toString();
        if (!tmp.LockALL) try {
            tmp.BlistenPort=Integer.valueOf(mlisten.getText().toString());
        }catch (Exception e)
        {
            tmp.BlistenPort=8080;
        }
        MainActivity.confRevSSL.serConfRevSSL=tmp;
        MainActivity.confRevSSL.SaveSettings();
        Log.e("BASIC","SAVED");
    }

    private void SetViews(View basicview) {
        msni=basicview.findViewById(R.id.bsni);
        mserver=basicview.findViewById(R.id.bserver);
        mlisten=basicview.findViewById(R.id.blisten);
    }

}
