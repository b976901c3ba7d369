package ar.com.quamelio.sistargcomerciosplus;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/** Cifra textos con AES/CBC bajo la clave y el IV que guarda la instancia. */
public class MCrypt {

    private final SecretKey clave;
    private final IvParameterSpec iv;

    public MCrypt() {
        try {
            KeyGenerator generador = KeyGenerator.getInstance("AES");
            generador.init(128);
            clave = generador.generateKey();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        byte[] bytesIv = new byte[16];
        new SecureRandom().nextBytes(bytesIv);
        iv = new IvParameterSpec(bytesIv);
    }

    public byte[] encrypt(String texto) throws Exception {
        Cipher cifrador = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cifrador.init(Cipher.ENCRYPT_MODE, clave, iv);
        return cifrador.doFinal(texto.getBytes(StandardCharsets.UTF_8));
    }
}
