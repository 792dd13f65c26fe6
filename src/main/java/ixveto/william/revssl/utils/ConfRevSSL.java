/*
 * Holds one ConfiguracionRevSSL and converts it between Java serialization and the encrypted
 * Base64 text that the Configuration base stores in shared preferences. The constructor and
 * LoadFromStream both decode with LoadClass and then run CheckCustoms. That check may copy the
 * device HWID into the passwords, or on an HWID mismatch reset the settings to defaults and save
 * them. SaveSettings and getSerialized serialize the current object the same way. SaveTofile
 * writes that text to a file in the RevSSL folder on external storage, and LoadConfig reads such a
 * file back.
 */
package ixveto.william.revssl.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import ixveto.william.revssl.misc.utils;

public class ConfRevSSL extends Configuration {
    /**
     * Replaced as a whole on load or HWID mismatch, so code that kept the old reference keeps
     * seeing the old values.
     */
    public ConfiguracionRevSSL serConfRevSSL;
    /**
     * Built once, when the class is loaded.
     */
    public static String SDcard = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RevSSL";
    private Context ctx;

    /**
     * Returns false only when BlockByHWID is set and the device HWID differs from the stored one.
     * In that case it saves defaults before returning. The startWithHWID copy runs first, but the
     * reset then discards it.
     */
    private boolean CheckCustoms () {
        if (serConfRevSSL.startWithHWID) {
            serConfRevSSL.MPassword = utils.hwid(ctx);
            serConfRevSSL.DPassword= utils.hwid(ctx);
        }

       // No braces: the else belongs to the inner if, and every path with BlockByHWID off falls
       // through to return true.
       if (serConfRevSSL.BlockByHWID)
           if (!utils.hwid(ctx).equals(serConfRevSSL.HWID)) {
               serConfRevSSL = new ConfiguracionRevSSL();
               SaveSettings();
               return false;

           } else return true;

       return true;
    }

    /**
     * Null or empty input, or any failure while reading, yields null.
     */
    private ConfiguracionRevSSL LoadClass (byte [] Data) {
        if (Data == null || Data.length <= 0)
            return null;

        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Data);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Only ConfiguracionRevSSL and Boolean may be resolved; Boolean is needed for
                    // the boxed LockALL field. Any other class throws InvalidClassException, which
                    // the catch below turns into null.
                    String name = desc.getName();
                    if (!name.equals(ConfiguracionRevSSL.class.getName()) && !name.equals(Boolean.class.getName()))
                        throw new InvalidClassException(name, "Unexpected class in config");
                    return super.resolveClass(desc);
                }
            };
            return (ConfiguracionRevSSL) objectInputStream.readObject();
        } catch (Exception ex) {
            Log.e("Class not foud", "E " + ex.getMessage());
            ex.printStackTrace();
        } return null;
    }

    /**
     * Reads the whole stream as Base64 text, decodes it and keeps it only if CheckCustoms passes.
     * A file that does not decode leaves the settings as they were. Every failure ends in a toast
     * instead of an exception. The stream is not closed here.
     */
    public void LoadFromStream (InputStream fis) {
        int read = 0;
        // Copies in 2048-byte chunks until read returns -1.
        byte []BArray = new byte[2048];
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        try {
            while ((read = fis.read(BArray, 0, BArray.length)) != -1) {
                bo.write(BArray, 0, read);
            }

            // The text is decoded with the platform charset before Base64 decoding. A decode
            // failure gives null here, which becomes the exception below.
            ConfiguracionRevSSL loaded = LoadClass(DecodetoBytes(new String(bo.toByteArray())));
            if (loaded == null) throw new Exception("not a valid config file");
            serConfRevSSL = loaded;

            Log.e("GoLog", serConfRevSSL.BSNI);

            // On success the loaded settings are saved. On a mismatch CheckCustoms has already
            // saved defaults, so the error toast follows a reset.
            if (CheckCustoms()) {
                SaveSettings();
                Toast.makeText(ctx, "Config loaded. ", Toast.LENGTH_LONG).show();
            } else throw new Exception("HWID NOT ALLOW CONTACT WITH YOUR CONFIG CREATOR");

        } catch (Exception e) {
            Toast.makeText(ctx, "Error canot load config " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A missing file only shows a toast. Otherwise the stream is closed after LoadFromStream,
     * which catches its own exceptions.
     */
    public void LoadConfig (String file) {
        File toLoad = new File(file);
        FileInputStream fis;

        try {
            fis = new FileInputStream(toLoad);
        } catch (FileNotFoundException e) {
            Toast.makeText(ctx, "Error canot load config " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        LoadFromStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored settings, or defaults when there are none or they do not decode. On an
     * HWID mismatch they have already been reset to defaults by the time the toast shows.
     */
    public ConfRevSSL(Context ctx, String preferencia) {
        super(ctx, preferencia);

        this.ctx = ctx;
        // Decodes the text the base read at construction. LoadClass turns null, empty or
        // undecodable data into null, and the next line then falls back to defaults.
        byte[] datos = super.getBytes();
        Log.e("Loading ", "Class");
        serConfRevSSL = LoadClass(datos);
        if (serConfRevSSL == null) serConfRevSSL = new ConfiguracionRevSSL();

        if (!CheckCustoms())
            Toast.makeText(ctx, "HWID NOT ALLOW CONTACT WITH YOUR CONFIG CREATOR", Toast.LENGTH_LONG).show();
    }
    /**
     * Serializes, encrypts and Base64-encodes through EncodeTo64 and stores the result. An
     * IOException is only printed, and nothing is stored.
     */
    public void SaveSettings () {
        ByteArrayOutputStream yourObject = new ByteArrayOutputStream();
        ObjectOutput out;

        try {
            out = new ObjectOutputStream(yourObject);
            out.writeObject(serConfRevSSL);
            out.close();

            super.SaveLocal(super.EncodeTo64(yourObject.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears only the stored text; serConfRevSSL in memory keeps its values.
     */
    public void ConfigReset () {
        super.resetConfig();
    }

    /**
     * Same encoding as SaveSettings without storing it. Returns null on IOException.
     */
    public String getSerialized () {
        ByteArrayOutputStream yourObject = new ByteArrayOutputStream();
        ObjectOutput out;

        try {
            out = new ObjectOutputStream(yourObject);
            out.writeObject(serConfRevSSL);
            out.close();

            return super.EncodeTo64(yourObject.toByteArray());
        } catch (IOException e) {
            Log.e("Fail", e.toString());
        } return null;
    }

    /**
     * Returns true once the text is written. If getSerialized gives null, the write throws and the
     * catch returns false.
     */
    public boolean SaveTofile (String name) {
        String buffer = getSerialized();

        File file = new File(SDcard);
        if (!file.exists()) file.mkdirs();

        File file2 = new File(SDcard + "/" + name);

        try {
            file2.createNewFile();
            // FileOutputStream truncates, so an existing file of that name is overwritten.
            FileOutputStream fileOutputStream = new FileOutputStream(file2);

            try {
                fileOutputStream.write(buffer.getBytes());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

        } catch (Exception e) {
            Log.e("Fail write file ", e.getMessage());
            return false;
        }
        return true;
    }
}
