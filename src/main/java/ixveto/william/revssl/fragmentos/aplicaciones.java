/*
 * Holds one row of the app list: its icon, label and package name, and whether the app is marked
 * checked.
 */
package ixveto.william.revssl.fragmentos;

import android.graphics.drawable.Drawable;

class aplicaciones {
    Drawable icono;
    String appname;
    boolean checked =false;
    String Paquete;

    aplicaciones(Drawable icono, String appname,boolean checked,String paquete ) {
        this.icono = icono;
        this.appname = appname;
        this.checked=checked;
        Paquete=paquete;


    }
}
