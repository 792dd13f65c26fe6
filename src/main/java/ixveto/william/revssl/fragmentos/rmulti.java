/*
 * Shows and edits the multi-mode settings (MSNI, MServer, MServerTaraget, MPassword, MlistenPort)
 * held in MainActivity.confRevSSL.serConfRevSSL. It binds five EditText fields, fills them from
 * the shared settings and writes the unlocked ones back in onPause, then saves. Each field's lock
 * flag is checked identically in setConfig and onPause, so a locked value is neither shown nor
 * overwritten. Unlike rdirect, it sets no Loaded flag and posts no event.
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
import ixveto.william.revssl.R;
import ixveto.william.revssl.misc.utils;
import ixveto.william.revssl.utils.ConfiguracionRevSSL;

public class rmulti extends Fragment {

    /**
     * Static, so other classes can reach the latest instance; it is assigned last in onCreateView.
     */
    public static Fragment sfragMulti;

    EditText msni;
    EditText mserver;
    EditText mlisten;
    EditText mpassword;
    EditText mtarget;

    public static LinearLayout viewRmulti;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multi,container,false);
        viewRmulti = view.findViewById(R.id.padre);
        // SetViews has to run before setConfig, which uses the five bound fields.
        SetViews(view);
        setConfig();
        sfragMulti = this;
        return view;
    }



    public void setConfig() {
        ConfiguracionRevSSL confSSL = MainActivity.confRevSSL.serConfRevSSL;
        if(!confSSL.LockSNI){
            msni.setText(confSSL.MSNI);
        }
        else{
            utils.DisabledText(msni);
        }
        if(!confSSL.LockServer){
            mserver.setText(confSSL.MServer);
        }
        else{
            utils.DisabledText(mserver);
        }
        // The target server has its own lock, LockTargetServer, separate from LockServer, and
        // onPause checks it the same way.
        if(!confSSL.LockTargetServer){
            mtarget.setText(confSSL.MServerTaraget);
        }
        else{
            utils.DisabledText(mtarget);
        }
        // The password is withheld when it is locked or when startWithHWID is set, matching the
        // write-back condition below.
        if(!confSSL.LockPassword && !confSSL.startWithHWID){
            mpassword.setText(confSSL.MPassword);
        }
        else{
            utils.DisabledText(mpassword);
        }
        if(!confSSL.LockALL){
            mlisten.setText(String.valueOf(confSSL.MlistenPort));
        }
        else{
            // Under LockALL the port field is only disabled and gets no text from the settings.
            mlisten.setEnabled(false);
        }
        Log.e("MULTI","HAS LOADED");
    }



    @Override
    public void onPause() {
        super.onPause();
        // During a reset nothing is read back or saved, so field contents cannot replace settings
        // being reset.
        if(MainActivity.Reseting){return;}
        ConfiguracionRevSSL confSSL = MainActivity.confRevSSL.serConfRevSSL;
        if(!confSSL.LockSNI){
            confSSL.MSNI = msni.getText().toString();
        }
        if(!confSSL.LockServer){
            confSSL.MServer = mserver.getText().toString();
        }
        if(!confSSL.LockTargetServer){
            confSSL.MServerTaraget = mtarget.getText().toString();
        }
        if(!confSSL.LockPassword && !confSSL.startWithHWID){
            confSSL.MPassword = mpassword.getText().toString();
        }
        // An empty or non-numeric port becomes 8080. Any other integer is stored unchanged. Under
        // LockALL the port is kept.
        if(!confSSL.LockALL) try{
            confSSL.MlistenPort = Integer.valueOf(mlisten.getText().toString());
        }
        catch (Exception  ex){
            confSSL.MlistenPort = 8080;
        }
        Log.e("RMULTI","SAVED");
        MainActivity.confRevSSL.serConfRevSSL = confSSL;
        // Saves the whole settings object, including untouched locked values.
        MainActivity.confRevSSL.SaveSettings();
    }

    private void SetViews(View view) {
        msni = view.findViewById(R.id.msni);
        mserver = view.findViewById(R.id.mserver);
        mlisten = view.findViewById(R.id.mlisten);
        mtarget = view.findViewById(R.id.mtarget);
        mpassword = view.findViewById(R.id.mpassword);
    }


}
