/*
 * Plain serializable holder for the tunnel settings. It has one mode, proxy and SSL-version group,
 * and three server groups whose fields are prefixed B, M and D, each with its own SNI, server and
 * listen port. Lock flags and the HWID fields follow, and ConfRevSSL reads the HWID fields in its
 * check. Fields are public and mutated directly.
 */
package ixveto.william.revssl.utils;

import java.io.Serializable;

public class ConfiguracionRevSSL implements Serializable,Cloneable{
    public int ModeRevSSL=2;
    public boolean EnableProxy = false;
    public String ProxyServer="";
    public int TypeVersionSSL=0;

    public String BSNI = "";
    public String BServer="";
    public int BlistenPort=8080;

    public String MSNI="";
    public String MServer="";
    public String MServerTaraget="";
    public String MPassword="";
    public int MlistenPort=8080;

    public String DSNI="";
    public String DServer="";
    public String DPassword="";
    public int DlistenPort=8080;

    // Locker options
    public Boolean LockALL = false;
    public boolean LockSNI = false;
    public boolean LockServer = false;
    public boolean LockTargetServer = false;
    public boolean LockPassword = false;
    public boolean LockProxy = false;

    public boolean BlockByHWID = false;
    public String HWID ="";
    public boolean startWithHWID=false;

    @Override
    public Object clone () {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }

    }
}
