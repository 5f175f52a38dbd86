/*
 * Encrypts and decrypts text with Triple DES (DESede), using a key derived from the llave field.
 * For strings, UTF-8 text is encrypted and then Base64-encoded; decrypting reverses those steps. A
 * new Cipher is built on every call. The static cifrar and descifrar use one shared instance and
 * return the caller's default on null input or on any exception, which they log.
 */
package text2barcode.lib;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import juno.util.Base64;

public class Cifrar {

    private static final Cifrar CIFRAR = new Cifrar();
    private static final Charset CHARSET = Charset.forName("UTF-8");
    public final String llave = "YOUR_KEY_HERE";

    public static byte[] bytes(String str) {
        return str.getBytes(CHARSET);
    }

    public static String str(byte[] bytes) {
        return new String(bytes, CHARSET);
    }

    public Cipher obtieneCipher(boolean paraCifrar) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digestOfPassword = md.digest(bytes(llave));
        // MD5 yields 16 bytes; Arrays.copyOf extends them to the 24 bytes a DESede key needs by
        // appending 8 zero bytes.
        byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);

        Key key = new SecretKeySpec(keyBytes, "DESede");
        // With no mode given, the transformation "DESede" uses the provider's default mode and
        // padding, for both encryption and decryption.
        Cipher aes = Cipher.getInstance("DESede");
        if (paraCifrar) {
            aes.init(Cipher.ENCRYPT_MODE, key);
        } else {
            aes.init(Cipher.DECRYPT_MODE, key);
        }
        return aes;
    }

    public byte[] cifra(byte[] sinCifrar) throws Exception {
        Cipher aes = obtieneCipher(true);
        byte[] cifrado = aes.doFinal(sinCifrar);
        return cifrado;
    }

    public byte[] descifra(byte[] cifrado) throws Exception {
        Cipher aes = obtieneCipher(false);
        byte[] bytes = aes.doFinal(cifrado);
        return bytes;
    }

    public String cifraString(String sinCifrar) throws Exception {
        byte[] bytes = bytes(sinCifrar);
        byte[] cifrado = cifra(bytes);
        return Base64.encode(cifrado);
    }

    public String descifraString(String cifrado) throws Exception {
        byte[] bytes = Base64.decode(cifrado);
        byte[] data = descifra(bytes);
        return str(data);
    }

    /**
     * Null input returns defaultVal without logging. A failure is logged by Log.e and also returns
     * defaultVal, so callers cannot tell a failure from a real result equal to the default.
     */
    public static String cifrar(String sinCifrar, String defaultVal) {
        if (sinCifrar == null) {
            return defaultVal;
        }
        try {
            Log.d("Cifrar.cifrar()");
            return CIFRAR.cifraString(sinCifrar);
        } catch (Exception e) {
            Log.e(e);
        }
        return defaultVal;
    }

    /**
     * Malformed Base64, a wrong key or bad padding all end in the catch block and give defaultVal.
     */
    public static String descifrar(String cifrado, String defaultVal) {
        if (cifrado == null) {
            return defaultVal;
        }
        try {
            Log.d("Cifrar.descifrar()");
            return CIFRAR.descifraString(cifrado);
        } catch (Exception e) {
            Log.e(e);
        }
        return defaultVal;
    }

    /**
     * Each sample is passed as its own default, so a failed step prints the input unchanged.
     */
    public static void main(String... args) throws Exception {
        String[] textos = {
                "00:00:5E:00:53:01,b,"
        };
        for (String texto : textos) {
            texto = cifrar(texto, texto);
            System.out.println(texto);
            texto = descifrar(texto, texto);
            System.out.println(texto);
            System.out.println("--");
        }
    }
}
