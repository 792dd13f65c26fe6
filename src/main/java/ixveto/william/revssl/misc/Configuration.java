/*
 * Base settings holder: public fields with defaults, plus the key names used in SharedPreferences.
 * The constructor only opens the private preferences file named by XML_CONFIG and one editor.
 * Reading and writing keys is left to subclasses such as ConfigurationApps.
 */
package ixveto.william.revssl.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class Configuration {

    public int TypeConnection = 2;
    public int ListenPort;
    public String server;
    public String ServerTarget;
    public String ServerPassRev;
    public String sni;
    public boolean EnableProxy;
    public String ProxyServer;
    public boolean Locked = false;
    public boolean lockPayload = false;
    public String SdPATH = "";
    public String Hwid = "";
    public boolean StartHWID = false;

    String TYPE_CONNECTION = "TYPE_CONNECTION";
    String LISTEN_PORT = "LISTEN_PORT";
    String SERVER = "SERVER";
    String SNI = "SNI";
    String ENABLE_PROXY = "ENABLE_PROXY";
    String PROXY_SERVER = "PROXY_SERVER";
    String SERVER_REVSSL_PASS = "SERVER_REVSSL";
    String SERVER_TARGET_REVSSL = "TARGET_REVSSL";
    String START_SESSION_HWID = "STARTHWID";
    String HWID = "HWID";
    String LOCKED = "LOCKED";
    String LOCK_PAYLOAD = "lockpay";
    String SD_PATH = "SD_PATH";

    android.content.SharedPreferences preferences;
    SharedPreferences.Editor SavePreferences;

    public Configuration(Context c,String XML_CONFIG){
       preferences =  c.getSharedPreferences(XML_CONFIG,Context.MODE_PRIVATE);
       // The editor is created once and kept for the object's lifetime; edits made through it take
       // effect only after commit or apply.
       SavePreferences = preferences.edit();
    }

}
