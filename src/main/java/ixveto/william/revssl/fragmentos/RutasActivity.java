/*
 * Shows and edits the routing settings held in MainActivity.cps: a DNS pair, a custom route with
 * its on/off box, and a list of apps that request internet access. onCreate fills the fields from
 * cps. On Lollipop and later, a background thread builds the app list and hands it to RVAdapter on
 * the UI thread; on older versions the list and progress bar are hidden instead. onDestroy copies
 * the fields back into cps and saves it.
 */
package ixveto.william.revssl.fragmentos;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.R;

public class RutasActivity extends AppCompatActivity implements Runnable {
    private List<aplicaciones> apps;
    private RecyclerView rv;
    private ProgressBar pgb;

    private EditText EdtCustom;
    private CheckBox ChkEnableCustom;
    private EditText edtDNS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutas);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Forward();

    }




    private void Forward() {
        edtDNS = findViewById(R.id.edtDNS);
        if (MainActivity.cps != null) {
            // Both DNS servers share one field, joined by a semicolon, and onDestroy splits the
            // field on that same character.
            edtDNS.setText(MainActivity.cps.PrimaryDNS + ";" + MainActivity.cps.SecondaryDNS);
        }

        EdtCustom = findViewById(R.id.edtRoutes);
        ChkEnableCustom = findViewById(R.id.chkRoutes);
        EdtCustom.setText(MainActivity.cps.CustomRoute);
        ChkEnableCustom.setChecked(MainActivity.cps.EnableCustom);

        rv = findViewById(R.id.rc);
        pgb = findViewById(R.id.barrita);


        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        // Below Lollipop the app list is never built, so rv gets no adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Thread(this).start();
        } else {
            rv.setVisibility(View.INVISIBLE);
            pgb.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an exact two-part value is stored. For example, "a;b" sets both servers, while text
        // with no semicolon or "a;b;c" leaves the old values in place.
        String[] dnss = edtDNS.getText().toString().split(";");
        if (dnss.length == 2) {
            MainActivity.cps.PrimaryDNS = dnss[0];
            MainActivity.cps.SecondaryDNS = dnss[1];
        }

        MainActivity.cps.CustomRoute = EdtCustom.getText().toString();
        MainActivity.cps.EnableCustom = ChkEnableCustom.isChecked();

        MainActivity.cps.Save();
    }

    @Override
    public void run() {
        // apps is replaced on each run and read afterwards on the UI thread.
        apps = new ArrayList<>();
        List<PackageInfo> packList = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        boolean tmpBool = false;
        Map<String, Boolean> tmpAPList = MainActivity.cps.byPassApps;
        // Apps already in the bypass list are added first and marked checked. A package that can
        // no longer be found is skipped, with its stack trace printed.
        for (Map.Entry<String, Boolean> tmpM : tmpAPList.entrySet()) {
            try {
                ApplicationInfo apInfo = getPackageManager().getApplicationInfo(tmpM.getKey(), 0);
                apps.add(new aplicaciones(apInfo.loadIcon(getPackageManager()), apInfo.loadLabel(getPackageManager()).toString(), true, tmpM.getKey()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Next, every installed package is checked. Packages without permission data are skipped,
        // and only those that request INTERNET go on to the bypass lookup below.
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo packInfo = packList.get(i);
            if (packInfo == null) continue;
            if (packInfo.requestedPermissions == null) continue;
            if (Arrays.asList(packInfo.requestedPermissions).contains("android.permission.INTERNET")) {
                String appname = packInfo.applicationInfo.packageName;
                try {
                    // Apps not in the bypass list make the unboxing throw and get listed unchecked
                    tmpBool = tmpAPList.get(appname);
                } catch (Exception e) {
                    apps.add(new aplicaciones(packInfo.applicationInfo.loadIcon(getPackageManager()), packInfo.applicationInfo.loadLabel(getPackageManager()).toString(), false, appname));
                }


            }
        }
        // Views may only be touched on the main thread, so the adapter is set there. The progress
        // bar is collapsed to zero height rather than hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RVAdapter adapter = new RVAdapter(apps);
                rv.setAdapter(adapter);
                ViewGroup.LayoutParams params = pgb.getLayoutParams();
                params.height = 0;
                pgb.setLayoutParams(params);



            }
        });
    }
}
