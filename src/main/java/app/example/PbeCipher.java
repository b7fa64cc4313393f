/*
 * Builds a matched pair of password-based ciphers at construction. A PBEWithMD5AndDES secret key
 * is derived from a fixed password, the salt field and an iteration count of 2. Both ciphers are
 * initialized with the same salt and count, one for encryption and one for decryption. Any
 * provider, key or parameter failure propagates out of the constructor as a checked exception.
 */
package app.example;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class PbeCipher {

    public Cipher decryptCipher;
    public Cipher encryptCipher;
    private byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0};

    public PbeCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        SecretKey pbeKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("PBE_PASSWORD_PLACEHOLDER".toCharArray(), this.salt, 2));

        this.encryptCipher = Cipher.getInstance(pbeKey.getAlgorithm());
        this.decryptCipher = Cipher.getInstance(pbeKey.getAlgorithm());
        // Both ciphers get this same spec, so data produced by encryptCipher can be restored by
        // decryptCipher.
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(this.salt, 2);

        this.encryptCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
        this.decryptCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);
    }
}
