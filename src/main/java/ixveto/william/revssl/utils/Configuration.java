/*
 * Persists one string under the key "RawData" in a private SharedPreferences file named by the
 * caller. Encoding encrypts with the key from Garlelio.getkey and then applies Base64. Decoding
 * reverses both steps. Failures come back as "" or null instead of exceptions.
 */
package ixveto.william.revssl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import ixveto.william.revssl.misc.cifrado;

import garlelio.Garlelio;

public class Configuration {
    protected SharedPreferences pf;
    private String RAWDATA = "RawData";
    /**
     * Snapshot taken in the constructor. SaveLocal does not update it, so getBytes keeps returning
     * what was stored at construction time.
     */
    private String RawData ="";

    protected cifrado Cifrado = new cifrado();

    protected Configuration (Context ctx, String preferencia) {
        pf = ctx.getSharedPreferences(preferencia, Context.MODE_PRIVATE);
        RawData = pf.getString(RAWDATA,"");
    }

    protected byte[] getBytes () {
        return  DecodetoBytes(RawData);
    }

    /**
     * Returns "" if encryption or the key lookup fails.
     */
    protected String EncodeTo64 (byte [] buf)  {
        try {
            return Base64.encodeToString(Cifrado.Encrypt(Garlelio.getkey(), buf), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null on bad Base64 or a failed decrypt.
     */
    protected byte[] DecodetoBytes (String data) {
        byte[] buf = null;
        try {
            buf = Base64.decode(data, Base64.DEFAULT);
            return Cifrado.Decrypt(Garlelio.getkey(), buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void resetConfig () {
        SaveLocal("");
    }

    protected void SaveLocal (String data) {
        SharedPreferences.Editor editor = pf.edit();
        editor.putString(RAWDATA, data);
        // apply writes to disk asynchronously; the in-memory preferences change at once.
        editor.apply();
    }
}
