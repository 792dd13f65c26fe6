/*
 * Fetches a list of servers and shows it in a dialog. It is run by DialogProgress as an
 * AlertInterface. InBackground stores the raw text from Garlelio.getservers() in data.
 * InForeground rejects empty or ERROR-prefixed text with a toast. Otherwise it parses the text
 * into rows of four strings, builds modelServer items bound to this builder, and fills the
 * RecyclerView in the inflated layout. It then creates the dialog, shows it and keeps it in
 * mAlertServers.
 */
package ixveto.com.socksip.ui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ixveto.com.socksip.utils.AlertInterface;
import ixveto.com.socksip.utils.modelServer;
import ixveto.com.socksip.utils.serversAdapter;
import ixveto.william.revssl.R;

import org.json.JSONArray;
import org.json.JSONException;

import garlelio.Garlelio;

public class AlertServers extends AlertDialog.Builder implements AlertInterface{
    public AlertDialog mAlertServers;
    public Activity ctx;
    private View v;
    public AlertServers(Activity context) {
        super(context);
        ctx=context;
        // The layout is inflated once here and reused as the dialog view when InForeground
        // succeeds.
        v= LayoutInflater.from(context).inflate(R.layout.alertservers,null);
    }

    private String data;
    @Override
    public void InBackground() {
         data=Garlelio.getservers();
    }

    @Override
    public void InForeground() {
        // Failure text is shown as it is after "Fail: CODE ", so the toast carries the error
        // string that was returned.
        if(data.isEmpty()||data.startsWith("ERROR")){
            Toast.makeText(ctx, "Fail: CODE " +data, Toast.LENGTH_LONG).show();
        }else{
            RecyclerView recyclerView=v.findViewById(R.id.recicler);
            try {
                JSONArray jsonArray=new JSONArray(data);
                ArrayList<String[]> datas=new ArrayList<>();
                // Each entry must be an array of at least four strings. Any shorter entry throws,
                // and the whole list is dropped with a message.
                for(int g=0;g<jsonArray.length();g++){
                    JSONArray entry=jsonArray.getJSONArray(g);
                    datas.add(new String[]{entry.getString(0),entry.getString(1),entry.getString(2),entry.getString(3)});
                }
                // This builder is passed along with the rows, so the created items can refer back
                // to this dialog.
                ArrayList<modelServer> modelServers = modelServer.createServersList(datas,this);
                serversAdapter serversAdapter=new serversAdapter(modelServers);
                recyclerView.setAdapter(serversAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
                setView(v);
                // mAlertServers is assigned only after a successful parse. Until then it stays
                // null.
                mAlertServers=create();
                mAlertServers.show();
            } catch (JSONException e) {
                Log.e("Fail json",e.getMessage());
                Toast.makeText(ctx, "Fail: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
