/*
 * Checks certificate chains against a fixed set of root certificates read from a stream. The
 * constructor parses every certificate in the stream and keeps those valid right now in an
 * in-memory key store keyed by subject name; it fails if none remain. Client and server checks
 * both run PKIX path validation of the presented chain, using that store as trust anchors with
 * revocation checking off, and turn any validation failure into a CertificateException.
 */
package com.alnolix.pclservice;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

class PCLTrustManager implements X509TrustManager {
    /**
     * Holds only trusted certificate entries, which PKIXParameters turns into the anchors for each
     * check.
     */
    private KeyStore trustStore;

    final static String TAG = "PCLSERVICELIB_2.12.01";

    public PCLTrustManager(InputStream caCert) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException {
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty in-memory store; this must happen before any entry
        // can be added.
        trustStore.load(null);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (Object item : cf.generateCertificates(caCert)) {
            try {
                X509Certificate cert = (X509Certificate) item;
                // Expired or not-yet-valid certificates throw here and are skipped with a warning,
                // so they do not fail the whole load.
                cert.checkValidity();
                X500Principal subject = cert.getSubjectX500Principal();
                if (subject != null) {
                    String subjectName = subject.getName();
                    if (subjectName != null) {
                        PclService.PclLog.d(TAG, "Add to truststore: "+subjectName);
                        // The subject name is the alias, so of two certificates with the same
                        // subject only the later one stays in the store.
                        trustStore.setCertificateEntry(subjectName, cert);
                    }
                }

            } catch (KeyStoreException | CertificateNotYetValidException | CertificateExpiredException e) {
                PclService.PclLog.w(TAG, e.getMessage());
            }

        }
        // Only an empty store fails construction, for example a stream whose certificates have all
        // expired.
        if (trustStore.size() == 0) {
            throw new CertificateException("No valid Root CA found");
        }
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertPathValidator cpv = null;
        PKIXParameters pp = null;
        CertPath path = null;
        try {
            cpv = CertPathValidator.getInstance("PKIX");
            path = CertificateFactory.getInstance("X509").generateCertPath(Arrays.asList(chain));
            pp = new PKIXParameters(trustStore);
            // With revocation disabled, validation makes no CRL or OCSP checks.
            pp.setRevocationEnabled(false);
        } catch (KeyStoreException e) {
            PclService.PclLog.e(TAG, Log.getStackTraceString(e));
        } catch (InvalidAlgorithmParameterException e) {
            PclService.PclLog.e(TAG, android.util.Log.getStackTraceString(e));
        } catch (NoSuchAlgorithmException e) {
            PclService.PclLog.e(TAG, android.util.Log.getStackTraceString(e));
        }
        try {
            // The chain is validated in the order given and authType is not consulted; a failed
            // validation becomes a CertificateException, which rejects the peer.
            cpv.validate(path, pp);
        } catch (CertPathValidatorException is) {
            PclService.PclLog.e(TAG, Log.getStackTraceString(is));
            throw new CertificateException(is);
        } catch (InvalidAlgorithmParameterException e) {
            PclService.PclLog.e(TAG, Log.getStackTraceString(e));
            throw new CertificateException(e);
        }
    }
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Servers are checked by exactly the same rule as clients.
        checkClientTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        // An empty array names no acceptable issuers to the peer.
        return new X509Certificate[0];

    }
}
