package host;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ixveto.william.revssl.misc.utils;

/**
 * Stand-in for the natives of misc.utils in libgojni, as a Robolectric shadow listed in
 * robolectric.properties: the HWID is derived from the device's ANDROID_ID.
 */
@Implements(utils.class)
public class ShadowUtils {
    @Implementation
    protected static String hwid(Context context) throws Exception {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 8; i++) hex.append(String.format("%02X", digest[i]));
        return hex.toString();
    }

    @Implementation
    protected static String iniciar(Context context) {
        return "";
    }
}
