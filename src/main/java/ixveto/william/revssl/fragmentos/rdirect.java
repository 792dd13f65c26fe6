/*
 * Shows and edits the direct-mode settings (DSNI, DServer, DPassword, DlistenPort) held in
 * MainActivity.confRevSSL.serConfRevSSL. onCreateView inflates the layout, binds the four EditText
 * fields, fills them from the shared settings and publishes this fragment and its root layout
 * through static fields. Each lock flag decides two things: whether setConfig fills a field, and
 * whether onPause writes it back. Locked values therefore pass through untouched. onPause saves
 * the settings unless MainActivity.Reseting is set.
 */
package ixveto.william.revssl.fragmentos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.Mensaje;
import ixveto.william.revssl.R;
import ixveto.william.revssl.misc.utils;
import ixveto.william.revssl.utils.ConfiguracionRevSSL;

import org.greenrobot.eventbus.EventBus;

public class rdirect extends Fragment  {

    /**
     * Static, so other classes can reach the latest instance. It is assigned last in onCreateView,
     * after the fields are filled.
     */
    public static Fragment sFragDirect;
    public static boolean Loaded;
    EditText msni,mserver,mlisten,mpassword;
    public static LinearLayout viewRdirect;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_direct,container,false);
        viewRdirect = view.findViewById(R.id.padre);
        Loaded = true;
        // SetViews must run before setConfig, because setConfig dereferences the bound EditText
        // fields and would throw on null.
        SetViews(view);
        setConfig();
        // When a connection is already up, this posts the same Mensaje that CheckConn posts after
        // a successful connect, so subscribers can refresh a page rebuilt while connected.
        if(MainActivity.conectado){
            EventBus.getDefault().post(new Mensaje(0,"",false));
        }
        sFragDirect = this;
        return view;
    }

    public void setConfig() {
        ConfiguracionRevSSL confSSL = MainActivity.confRevSSL.serConfRevSSL;
        if(!confSSL.LockSNI){
            msni.setText(confSSL.DSNI);
        }
        else{
            utils.DisabledText(msni);
        }
        if(!confSSL.LockServer){
            mserver.setText(confSSL.DServer);
        }
        else{
            utils.DisabledText(mserver);
        }
        // The password is also withheld while startWithHWID is set, the same condition onPause
        // uses before reading it back.
        if(!confSSL.LockPassword && !confSSL.startWithHWID){
            mpassword.setText(confSSL.DPassword);
        }
        else{
            utils.DisabledText(mpassword);
        }
        if(!confSSL.LockALL){
            mlisten.setText(String.valueOf(confSSL.DlistenPort));
        }
        else{
            // The port field is only disabled here rather than handed to utils.DisabledText, and
            // keeps whatever text the layout gives it.
            mlisten.setEnabled(false);
        }
        Log.e("DIRECT","HAS LOADED");
    }

    @Override
    public void onPause() {
        super.onPause();
        // While MainActivity.Reseting is true nothing is read back or saved, so stale field
        // contents cannot overwrite settings during a reset.
        if(MainActivity.Reseting){return;}
        ConfiguracionRevSSL confSSL = MainActivity.confRevSSL.serConfRevSSL;
        if(!confSSL.LockSNI){
            confSSL.DSNI = msni.getText().toString();
        }
        if(!confSSL.LockServer){
            confSSL.DServer = mserver.getText().toString();
        }
        if(!confSSL.LockPassword && !confSSL.startWithHWID){
            confSSL.DPassword = mpassword.getText().toString();
        }
        // Any integer is accepted. Only a parse failure, for example "" or "abc", falls back to
        // 8080. Under LockALL the port is kept.
        if(!confSSL.LockALL) try{
            confSSL.DlistenPort = Integer.valueOf(mlisten.getText().toString());
        }
        catch (Exception  ex){
            confSSL.DlistenPort = 8080;
        }
        Log.e("RDIRECT","SAVED");
        MainActivity.confRevSSL.serConfRevSSL = confSSL;
        // Persists the whole settings object, including the locked values that were left as they
        // were.
        MainActivity.confRevSSL.SaveSettings();
    }

    private void SetViews(View view) {
        msni = view.findViewById(R.id.dsni);
        mserver = view.findViewById(R.id.dserver);
        mlisten = view.findViewById(R.id.dlisten);
        mpassword = view.findViewById(R.id.dpassword);
    }


}
