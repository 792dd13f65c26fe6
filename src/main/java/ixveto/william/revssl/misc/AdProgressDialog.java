/*
 * Shows an "Ad Loading" progress dialog for about 1.2 seconds. Then, on the UI thread, it sets
 * general.AvoidUnregister, asks MainActivity to show an interstitial, dismisses the dialog and
 * runs the caller's callback, in that order.
 */
package ixveto.william.revssl.misc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.fragmentos.general;

public class AdProgressDialog extends AsyncTask {

    Context ctx;
    ProgressDialog pg;
    fragCallback fragCall;

    /**
     * The dialog is created and shown from the constructor, so the object has to be built on the
     * UI thread, before execute is called.
     */
    public AdProgressDialog(Context c,fragCallback fragCall){
        this.ctx = c;
        this.fragCall = fragCall;
        this.pg = new ProgressDialog(ctx);
        this.pg.setTitle("Ad Loading");
        this.pg.setMessage("Wat...");
        pg.show();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        general.AvoidUnregister = true;
        MainActivity.ShowIntertital();
        pg.dismiss();
        fragCall.callback();
    }
}
