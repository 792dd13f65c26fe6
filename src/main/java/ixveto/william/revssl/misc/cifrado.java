/*
 * Wraps javax.crypto AES to decrypt and encrypt whole byte arrays with a raw key. Each call builds
 * a fresh Cipher from the provider's default transformation for "AES", so data must be decrypted
 * with the same key and provider default it was encrypted with.
 */
package ixveto.william.revssl.misc;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class cifrado {
    public byte[] Decrypt(byte[] pass, byte[] data) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
        // The key bytes are used as given; a key length that AES does not accept surfaces as
        // InvalidKeyException from init.
        SecretKeySpec aesKeySpec = new SecretKeySpec(pass,"AES");
        Cipher aesCipher = null;
        try {
            aesCipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        aesCipher.init(Cipher.DECRYPT_MODE, aesKeySpec);
        return aesCipher.doFinal(data);
    }
    public byte[] Encrypt(byte[] pass, byte[] data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec aesKeySpec = new SecretKeySpec(pass,"AES");
        Cipher aesCipher = null;
        try {
            aesCipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKeySpec);
        return aesCipher.doFinal(data);
    }
}
