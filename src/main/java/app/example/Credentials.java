package app.example;

import java.io.Serializable;

public final class Credentials implements Serializable {
    public String publicKey;
    public String secretKey;
    public String salt;
    public String signature;

    /**
     * Argument order matches field order: public key, secret key, salt, signature.
     */
    public Credentials(String publicKey, String secretKey, String salt, String signature) {
        this.publicKey = publicKey;
        this.secretKey = secretKey;
        this.salt = salt;
        this.signature = signature;
    }
}
