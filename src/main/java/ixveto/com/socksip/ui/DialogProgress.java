/*
 * Runs an AlertInterface as an AsyncTask behind a non-cancelable spinner. onPreExecute shows the
 * dialog, and doInBackground calls InBackground on the worker thread. onPostExecute dismisses the
 * dialog and calls InForeground on the UI thread. Any setMessage call must come before execute.
 */
package ixveto.com.socksip.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import ixveto.com.socksip.utils.AlertInterface;

public class DialogProgress extends AsyncTask {
    private AlertInterface alerta;
    private ProgressDialog pd;
    private Activity ctx;
    public DialogProgress(Activity context, AlertInterface alerta){
        ctx=context;
        this.alerta=alerta;
        pd=new ProgressDialog(context);
    }

    public void setMessage(String message){
        pd.setMessage(message);
    }

    @Override
    protected void onPreExecute() {
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.setTitle("Loading...");
        pd.show();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        alerta.InBackground();
        return null;
    }
    @Override
    protected void onPostExecute(Object o) {
        // InForeground runs only if the activity still exists and the dialog is still showing.
        // Otherwise the background result is dropped silently.
        if(!ctx.isDestroyed()){
            if(pd!=null&&pd.isShowing()){
                pd.dismiss();
                alerta.InForeground();
            }
        }
        super.onPostExecute(o);
    }
}
