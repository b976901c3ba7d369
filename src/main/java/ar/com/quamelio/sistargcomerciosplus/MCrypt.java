/*
 * Encrypts UTF-8 text with AES in CBC mode with PKCS5 padding. The constructor draws a 128-bit key
 * and a 128-bit IV from SecureRandom once, and every later call on the same instance reuses them.
 */
package ar.com.quamelio.sistargcomerciosplus;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Cifra textos con AES/CBC bajo la clave y el IV que guarda la instancia. */
public class MCrypt {

    private final SecretKeySpec clave;
    private final IvParameterSpec iv;

    public MCrypt() {
        SecureRandom azar = new SecureRandom();
        byte[] bytesClave = new byte[16];
        byte[] bytesIv = new byte[16];
        azar.nextBytes(bytesClave);
        azar.nextBytes(bytesIv);
        clave = new SecretKeySpec(bytesClave, "AES");
        iv = new IvParameterSpec(bytesIv);
    }

    /**
     * Each call initialises a new Cipher, so calls share no cipher state. Padding rounds the
     * output up to the next multiple of 16 bytes: a 5-byte text gives 16 bytes, and a 16-byte text
     * gives 32.
     */
    public byte[] encrypt(String texto) throws Exception {
        Cipher cifrador = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cifrador.init(Cipher.ENCRYPT_MODE, clave, iv);
        return cifrador.doFinal(texto.getBytes(StandardCharsets.UTF_8));
    }
}
