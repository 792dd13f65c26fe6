/*
 * Its constructor loads the bypass-app list, DNS servers, custom route and a few switches from the
 * preferences file, and Save writes them all back. The app list is stored as one ';'-joined string
 * of package names. In memory it becomes a map from each name to true.
 */
package ixveto.william.revssl.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationApps extends Configuration {

    public boolean EnableCustom = false;
    public String CustomRoute;
    private String PRIMARYDNS = "PRIMARYDNS";
    private String SECONDARYDNS = "SECONDARYDNS";

    public String PrimaryDNS = "8.8.8.8";
    public String SecondaryDNS = "8.8.4.4";

    public boolean EnableUDP = false;
    public boolean EnableWakeLock = false;
    private String ROUTE = "ROUTE";
    private String ENABLECUSTOM = "ENABLECUSTOM";

    public boolean showTOS = false;
    public Map<String,Boolean> byPassApps = new HashMap<>();

    public ConfigurationApps(Context c,String XML_CONFIG) {
        super(c,XML_CONFIG);
        // Example: "a.b;c.d;" splits into "a.b" and "c.d", since split drops trailing empty
        // strings. An empty stored value yields one empty-string key.
        String apps = preferences.getString("apps","");
        CustomRoute = preferences.getString(ROUTE,"");
        EnableCustom = preferences.getBoolean(ENABLECUSTOM,false);
        PrimaryDNS = preferences.getString(PRIMARYDNS,"8.8.8.8");
        SecondaryDNS = preferences.getString(SECONDARYDNS,"8.8.4.4");
        EnableUDP = preferences.getBoolean("UDP",false);
        showTOS = preferences.getBoolean("SHOWTOS",false);
        EnableWakeLock = preferences.getBoolean("wakelock",false);
        String[] partes = apps.split(";");
        for(String s:partes){
            byPassApps.put(s,true);
        }
        //first byPass app....
        byPassApps.put("ixveto.revssl",true);
        Log.e("LAODED","APP SVPN");
    }

    public void Save(){
        Set<Map.Entry<String,Boolean>> entrySet = byPassApps.entrySet();
        String cadena = "";
        for(Map.Entry<String,Boolean> data:entrySet){
            // HashMap allows a null key; skipping it keeps "null;" out of the stored string.
            if(data.getKey() == null){continue;}
            // Only keys are written, so every entry reloads with value true whatever it held here.
            cadena +=(data.getKey()+";");
        }
        // This fixed token follows the keys, so the next load adds an "entrySet" key to the map.
        cadena+="entrySet;";
        Log.e("LLAVE",cadena);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("apps",cadena);
        editor.putString(PRIMARYDNS,PrimaryDNS);
        editor.putString(SECONDARYDNS,SecondaryDNS);
        editor.putString(ROUTE,CustomRoute);
        editor.putBoolean(ENABLECUSTOM,EnableCustom);
        editor.putBoolean("UDP",EnableUDP);
        editor.putBoolean("SHOWTOS",showTOS);
        editor.putBoolean("wakelock",EnableWakeLock);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }


}
