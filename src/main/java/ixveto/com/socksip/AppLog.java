/*
 * Sets up the process when the application attaches and keeps a static Context that later calls
 * read. attachBaseContext installs MultiDex, stores the instance in ctx, passes the base context
 * to utils.iniciar and registers an activityCicleCheck lifecycle callback. getDump reads ctx, so
 * it can only be called after attachBaseContext has run. It returns a JSON array string of device,
 * package and path details.
 */
package ixveto.com.socksip;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.multidex.MultiDex;

import java.util.Arrays;

import ixveto.com.socksip.utils.activityCicleCheck;
import ixveto.william.revssl.misc.utils;

import org.json.JSONArray;

public class AppLog extends Application {
    private static Context ctx;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // ctx is null until this line runs, and static getDump needs it for every package and path
        // lookup.
        AppLog.ctx = this;
        utils.iniciar(base);
        registerActivityLifecycleCallbacks(new activityCicleCheck());
    }

    public static String getDump(){
        JSONArray msg=new JSONArray();
        msg.put("PHONE MODEL: "+android.os.Build.MODEL);
        msg.put("ANDROID VERSION: "+android.os.Build.VERSION.SDK_INT);
        msg.put("Package Name: "+ctx.getPackageName());
        msg.put("Get File PATH: "+ctx.getFilesDir().getAbsolutePath());
        msg.put("Phone Brand: "+ Build.BRAND);
        // SUPPORTED_ABIS exists only from API 21, so on older devices the array has no ABI entry.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            msg.put("Supported ABIS: "+Arrays.toString(Build.SUPPORTED_ABIS));
        }
        msg.put("Public Source Dir :"+ctx.getApplicationInfo().sourceDir);
        try {
            // If the package lookup throws, the exception is printed and the version entry is left
            // out, so the array is one element shorter.
            msg.put("APK VERSION :"+String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        msg.put("APPLICATION DATA DIR: "+ctx.getApplicationInfo().dataDir);
        // These two entries keep the literal braced text as written.
        msg.put("REPORTE: {ERROR}");
        msg.put("TYPE APP: {TYPE}");
        return msg.toString();
    }
}
