/*
 * Holds the till's EC key pair, loaded from the legislation folder or generated and written there
 * on first use, and signs or checks texts with SHA256withECDSA over their UTF-8 bytes. Signatures
 * travel as URL-safe Base64 without padding or line breaks, with the same flags on both sides. The
 * SHA-256 of the public key gives the printed fingerprint.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import fr.zalritia.core.nf525.modele.fr.ModelNF;

/**
 * Clés de signature NF525 de la caisse (ECDSA P-256), créées au premier usage dans le dossier
 * legislation, et signature / vérification des enregistrements.
 */
public class SignatureUtils {

    private static final String ALGO = "SHA256withECDSA";
    /**
     * Cached for the life of the process once loaded, so every sign and verify call uses the same
     * pair.
     */
    private static KeyPair keyPair;

    /**
     * Synchronized so that two first callers cannot each generate and write a different pair. Both
     * files must exist for the pair to be loaded; if either one is missing, a new pair overwrites
     * both, and signatures made with the previous key then no longer pass verify.
     */
    private static synchronized KeyPair getKeyPair() {
        if (keyPair == null) {
            File dir = new File(ModelNF.NF_LEGISLATION_FOLDER);
            File pub = new File(dir, "nf525_cle.pub");
            File priv = new File(dir, "nf525_cle.pk8");
            try {
                KeyFactory kf = KeyFactory.getInstance("EC");
                if (pub.exists() && priv.exists()) {
                    keyPair = new KeyPair(kf.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(pub.toPath()))),
                            kf.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(priv.toPath()))));
                } else {
                    KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
                    gen.initialize(new ECGenParameterSpec("secp256r1"));
                    keyPair = gen.generateKeyPair();
                    dir.mkdirs();
                    Files.write(pub.toPath(), keyPair.getPublic().getEncoded());
                    Files.write(priv.toPath(), keyPair.getPrivate().getEncoded());
                }
            } catch (Exception e) {
                // Any key failure becomes an unchecked exception, so sign fails instead of
                // returning an empty signature.
                throw new IllegalStateException("Clés NF525 indisponibles", e);
            }
        }
        return keyPair;
    }

    /** Clé publique de la caisse (le certificat du poste). */
    public static PublicKey getCertificateNF() {
        return getKeyPair().getPublic();
    }

    /** Empreinte de la clé publique : les n premiers caractères hexadécimaux (majuscules) de son SHA-256. */
    public static String getFormattedPublicKey(int n) {
        try {
            // The X.509 encoding of the public key is hashed, and each byte gives two uppercase
            // hex digits, 64 in all.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(getCertificateNF().getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            // An n above 64 returns the whole string and an n of zero returns an empty one. A
            // negative n makes substring throw, which the catch turns into an empty string.
            return sb.substring(0, Math.min(n, sb.length()));
        } catch (Exception e) {
            return "";
        }
    }

    /** Début de l'empreinte tel qu'imprimé en fin de ligne de signature du ticket. */
    public static String getShortFormattedPublicKey(int n) {
        // At most four characters are kept whatever n is. For example, n = 8 with fingerprint
        // 'ABCD1234' gives 'ABCD'.
        String key = getFormattedPublicKey(n);
        return key.substring(0, Math.min(4, key.length()));
    }

    public static String sign(String contenu) {
        try {
            PrivateKey key = getKeyPair().getPrivate();
            Signature s = Signature.getInstance(ALGO);
            s.initSign(key);
            s.update(contenu.getBytes("UTF-8"));
            // These flags must match the ones in verify, or decoding will not restore the
            // signature bytes.
            return Base64.encodeToString(s.sign(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Signature NF525 impossible", e);
        }
    }

    public static boolean verify(String contenu, String signature) {
        try {
            Signature s = Signature.getInstance(ALGO);
            s.initVerify(getCertificateNF());
            s.update(contenu.getBytes("UTF-8"));
            // Any failure, including malformed Base64 or an unavailable key pair, returns false
            // instead of throwing.
            return s.verify(Base64.decode(signature, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (Exception e) {
            return false;
        }
    }
}
