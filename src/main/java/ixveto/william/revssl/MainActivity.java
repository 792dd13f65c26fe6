/*
 * Main screen that sets up the tabbed pager, loads the shared tunnel configuration and app
 * settings into static fields, starts the ad SDKs, hands a proxyGo to Garlelio and serves the
 * options menu. Other screens and helpers read these static fields, such as the configuration that
 * Export edits and the activity kept for the static ad and server-list calls. Importing a .rev
 * file, by the system picker from Android 11 on or by a file chooser before it, loads the
 * configuration and restarts this activity, as clearing the configuration does. Reseting is set
 * before each restart and cleared in the next onCreate. Export opens only when none of the lock or
 * HWID flags are set.
 */
package ixveto.william.revssl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Date;

import ixveto.com.socksip.ui.AlertServers;
import ixveto.com.socksip.ui.DialogProgress;
import ixveto.william.revssl.fragmentos.RutasActivity;
import ixveto.william.revssl.misc.AdsOpenManager;
import ixveto.william.revssl.misc.ConfigurationApps;
import ixveto.william.revssl.misc.adsmanager;
import ixveto.william.revssl.misc.dialogo;
import ixveto.william.revssl.misc.proxyGo;
import ixveto.william.revssl.misc.utils;
import ixveto.william.revssl.utils.ConfRevSSL;

import garlelio.Garlelio;

public class MainActivity extends AppCompatActivity {

    /**
     * isShowed is true only between onResume and onPause and gates interstitials; Reseting marks a
     * restart after the configuration changed.
     */
    public static boolean conectado;
    public static boolean isShowed;
    public static boolean Reseting;

    /**
     * Conf
     */
    public static ConfRevSSL confRevSSL;
    /**
     * Both settings objects are rebuilt on every onCreate, including the restarts after import and
     * clear.
     */
    public static ConfigurationApps cps;

    /**
     * layouts Components
     */
    public static SectionPager mSectionsPagerAdapter;
    public static ViewPager mViewPager;
    public static boolean clearingConfig;

    public static InterstitialAd AdsInter;

    /**
     * Request code matched in onActivityResult for the open-document picker used on import.
     */
    private int OPEN_RET_FILE = 12;

    /**
     * Last created instance, used by the static ad and server-list helpers, which have no activity
     * of their own.
     */
    private static Activity actividad;

    /**
     * Cleared here each time it is shown or found stale, so a non-null value always means an
     * unused ad.
     */
    public static AppOpenAd openAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /**
         * Loading the Layout Componentes
         */
        mSectionsPagerAdapter = new SectionPager(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Four offscreen pages keep the tab fragments alive while swiping instead of rebuilding
        // them.
        mViewPager.setOffscreenPageLimit(4);
        // The two listeners link pager and tabs both ways, so swiping moves the tab and tapping a
        // tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        /**
         * Loading the Ffile configuration
         */
        confRevSSL = new ConfRevSSL(this, "revssl");

        /**
         * loading Apps VPN
         */
        cps = new ConfigurationApps(this, "AppsVPN");


        clearingConfig = false;

        /**
         * Kept for the static helpers
         */
        actividad = this;

        // Given a proxyGo built on this activity on every onCreate, so after a restart it holds
        // the new instance.
        Garlelio.configinstancia(new proxyGo(this));

        /**
         * Init Ads
         */
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // The ad SDKs are started here, before onResume requests the interstitial and the app-open
        // ad.
        AppLovinSdk.getInstance(this).initializeSdk();

        /**
         * Showing the startup message
         */
        new dialogo(this, this).MostrarMensaje();


        // The terms dialog appears only once, because the flag is saved right after its first
        // showing.
        if(!cps.showTOS)
        {
            showTOSand3r();
            cps.showTOS = true;
            cps.Save();
        }

        // A failure in SetTun2SocksPath is only logged, so startup carries on.
        try {
            utils.SetTun2SocksPath(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Log.e("PROXY EANBLE", String.valueOf(confRevSSL.serConfRevSSL.EnableProxy));

        // By the time the restarted activity is created the flag has served its purpose, so it is
        // cleared.
        if (Reseting) Reseting = false;
    }

    private void showTOSand3r() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.politics));
        builder.setPositiveButton("OK", null);

        builder.show();
    }

    /**
     * An interstitial is shown only when one is loaded and this screen is in the foreground.
     */
    public static void ShowIntertital()
    {
        if(AdsInter != null && isShowed)
            AdsInter.show(actividad);
    }

    public static void showAdOnOpen()
    {
        if(openAd != null)
        {
            // Age of the loaded ad in ms, measured from the load time AdsOpenManager records.
            long dateDiff = new Date().getTime() - AdsOpenManager.loadedTimeAd;

            // The loaded ad is only shown within four hours
            boolean isFresh = (dateDiff < (1000 * 60 * 60 * 4));

            // Four hours is 1000*60*60*4 = 14,400,000 ms.
            if(isFresh)
            {
                openAd.show(actividad);
                // The ad is used once; clearing it and the loading flag lets the next fetch start.
                openAd = null;
                AdsOpenManager.isLoadingAd = false;
            }
            else
            {
                openAd = null;
                AdsOpenManager.isLoadingAd = false;

                new AdsOpenManager(actividad).fetchAd();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowed = true;

        // Ads are requested again on every resume, not only on creation.
        adsmanager adsmanager = new adsmanager(this, this);
        adsmanager.CargarIntersitial();

        AdsOpenManager adsOpenManager = new AdsOpenManager(this);
        adsOpenManager.fetchAd();

        Intent intent = getIntent();

        if(intent != null)
        {
            String action = intent.getAction();

            // Launches without an action, such as a restart by class name, stop here.
            if(action == null) return;

            if(action.equals(Intent.ACTION_VIEW))
            {
                Uri data = intent.getData();

                // A view intent whose data has the query parameter server set to the text true
                // opens the special server list; any other value is ignored.
                if(data != null && "true".equals(data.getQueryParameter("server")))
                {
                    LoadEspecialServers();
                }

                // The action is changed to MAIN so the next resume with the same intent does not
                // open the list again.
                intent.setAction(Intent.ACTION_MAIN);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode,resultCode ,resultData);

        if (requestCode == OPEN_RET_FILE && resultCode == Activity.RESULT_OK)
        {
            if (resultData != null)
            {
                Uri uri = resultData.getData();

                // The provider is queried only for the display name, to check the extension before
                // any reading.
                Cursor cur = getContentResolver().query(uri, null, null, null, null);

                if(cur == null)
                {
                    SendError("Erro cursor null, or file not valid");
                    return;
                }

                cur.moveToFirst();

                String nombre = cur.getString(cur.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                cur.close();

                // The check is case-sensitive here, so a name like cfg.REV is refused.
                if(!nombre.endsWith(".rev"))
                {
                    SendError("This type file is not allowed only rev");
                    return;
                }

                try {
                    InputStream is = getContentResolver().openInputStream(uri);
                    // After a successful load the activity restarts so every screen rebuilds from
                    // the new configuration; on failure the message is shown and no restart
                    // happens.
                    confRevSSL.LoadFromStream(is);
                    is.close();
                    Reseting = true;
                    finish();
                    startActivity(new Intent(this, MainActivity.class));

                } catch (Exception e) {
                    SendError(e.getMessage());
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowed = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The menu checkboxes mirror the saved UDP and wake lock settings each time the menu is
        // built.
        menu.findItem(R.id.enaleudp).setChecked(cps.EnableUDP);
        menu.findItem(R.id.enableWake).setChecked(cps.EnableWakeLock);

        return true;
    }


    public static void LoadEspecialServers()
    {

        Log.e("Go", "Load especial servers");

        // Built on the last created activity and shown through a progress dialog with a loading
        // message.
        AlertServers servers = new AlertServers(actividad);

        DialogProgress loading = new DialogProgress(actividad, servers);
        loading.setMessage("Loading server wait");
        loading.execute();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.enaleudp)
        {
            // Checkable menu items do not toggle themselves, so the state is flipped here and then
            // saved.
            item.setChecked(!item.isChecked());
            cps.EnableUDP = item.isChecked();
            cps.Save();
        }

        if(id == R.id.enableWake)
        {
            item.setChecked(!item.isChecked());
            cps.EnableWakeLock = item.isChecked();
            cps.Save();
        }

        if(id == R.id.rutas)
        {
            startActivity(new Intent(this, RutasActivity.class));
        }

        if (id == R.id.export)
        {
            // Without the write permission the request is made and this action ends; the user has
            // to pick Export again once it is granted.
            if(!SoliciarPermiso())
            {
                return super.onOptionsItemSelected(item);
            }

            // Reflection reads the flags by name: any of the seven listed boolean fields set to
            // true stops the export, while LockALL alone does not.
            Field[] fields = confRevSSL.serConfRevSSL.getClass().getDeclaredFields();

            // Locked configs cannot be exported again
            for (Field field : fields) {
                if (field.getType().equals(boolean.class)) {
                    if (field.getName().equals("LockSNI")
                            || field.getName().equals("LockServer")
                            || field.getName().equals("LockProxy")
                            || field.getName().equals("LockTargetServer")
                            || field.getName().equals("LockPassword")
                            || field.getName().equals("BlockByHWID")
                            || field.getName().equals("startWithHWID"))
                    {
                        try {
                            if (field.getBoolean(confRevSSL.serConfRevSSL) == true) {
                                SendError("Cannot export one or all feature locked");
                                return super.onOptionsItemSelected(item);
                            }
                        } catch (IllegalAccessException ex) {
                            Log.e("UPS", ex.getMessage());
                        }
                    }
                }

            }

            startActivity(new Intent(this, Export.class));
        }

        if(id == R.id.importar)
        {
            if(!SoliciarPermiso())
            {
                return super.onOptionsItemSelected(item);
            }

            // From Android 11 on the system picker is used; older versions browse the storage
            // folder, which is created first if absent.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(intent, OPEN_RET_FILE);
            }
            else
            {
                File dirpath = new File(MainActivity.confRevSSL.SDcard);
                if (!dirpath.exists()) {
                    dirpath.mkdirs();
                }

                new ChooserDialog(this)
                        .withIcon(R.drawable.ic_chooser)
                        .withResources(R.string.titulo, R.string.ok, R.string.no)
                        .withStartFile(MainActivity.confRevSSL.SDcard)
                        .withChosenListener(new ChooserDialog.Result()
                        {
                            @Override
                            public void onChoosePath(String path, File pathFile)
                            {
                                // Files over 5 MB, 1024*1024*5 = 5,242,880 bytes, are refused
                                // before any reading.
                                if(pathFile.length() > 1024*1024*5)
                                {
                                    Toast.makeText(MainActivity.this, "This file  is so Big", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Here the extension check ignores case, so a name like CFG.REV
                                // passes.
                                if(!path.toLowerCase().endsWith(".rev"))
                                {
                                    Toast.makeText(MainActivity.this, "Not .rev Config", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                try
                                {
                                    // Reseting is set before LoadConfig, so it is already true if
                                    // loading throws and no restart follows.
                                    Reseting = true;
                                    confRevSSL.LoadConfig(path);
                                    finish();
                                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                                }
                                catch (Exception ex)
                                {
                                    Log.e("DEBUG", ex.getMessage());
                                    Toast.makeText(MainActivity.this, "Error cannot load config update RevSSL or check the config", Toast.LENGTH_LONG).show();
                                }

                            }
                        })
                        .build()
                        .show();
            }

        }

        if(id == R.id.especial)
        {
            LoadEspecialServers();
        }

        if(id == R.id.clearConfig)
        {
            // Clearing follows the same restart as import: the configuration is reset, then the
            // activity is recreated.
            Reseting = true;
            confRevSSL.ConfigReset();
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }

        if(id == R.id.license)
        {
            showTOSand3r();
        }

        if(id == R.id.hwid)
        {
            // Shows this device's HWID from utils in the same message dialog used at startup.
            new dialogo(this,this).SetMensaje(utils.hwid(this)).MostrarMensaje();

        }

        if(id == R.id.yt)
        {
            LanzarURL("https://www.youtube.com/channel/CHANNEL_ID");
        }

        if(id == R.id.tg)
        {
            LanzarURL("https://www.apptools.example/r.php?redirect=tg");
        }

        // The return value comes from the superclass even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only if the permission was already granted; a request made here is answered
     * later, so this call still returns false.
     */
    private boolean SoliciarPermiso()
    {
        int result = this.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.getPackageName());
        if (result != PackageManager.PERMISSION_GRANTED)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                requestPermissions(permissions, 25);
            }
        }

        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Opens the address in whichever app handles a view intent for it.
     */
    private void LanzarURL(String url)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void SendError(String mensaje)
    {
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }
}
