/*
 * Builds a single shared TLS context whose trust store holds three X.509 certificates read from
 * the app's assets, so connections through it accept only servers chaining to them. getInstance
 * creates the instance lazily. The constructor reads each asset through loadCert into an empty key
 * store, and that store seeds the trust manager factory that initialises the SSL context.
 * getContext returns that context, and getHttpSocketFactory builds an Apache socket factory over
 * the same key store.
 */
package com.priviria.android.global;

import com.priviria.android.ui.activity.MainActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KeyPinStore
{
    private static KeyPinStore instance = null;
    private SSLContext sslContext;
    private KeyStore keyStore;
	
    private KeyPinStore() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException
    {sslContext = SSLContext.getInstance("TLS");
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading from a null stream starts an empty store, which must happen before any entry can
        // be set.
        keyStore.load(null, null); 
        keyStore.setCertificateEntry("22846480", loadCert("22846480.crt"));
        keyStore.setCertificateEntry("523387731", loadCert("523387731.crt")); 
        keyStore.setCertificateEntry("20200616", loadCert("20200616.crt")); 
        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        
        sslContext.init(null, tmf.getTrustManagers(), null);
        
    }

    /**
     * Synchronized so concurrent first calls build one instance; if the constructor throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized KeyPinStore getInstance() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException
    {
        if (instance == null)
        {
            instance = new KeyPinStore();
        }
        return instance;
    }
 
    private Certificate loadCert(String cert) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException {

       CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // MainActivity.context must be set before the first getInstance call, since every asset is
        // read through it.
        InputStream caInput = new BufferedInputStream(MainActivity.context.getAssets().open(cert));
        Certificate ca = null;
        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
           return ca;
        } finally {
            // Closes the asset stream whether parsing succeeds or throws.
            caInput.close();
        } 
    } 

    public SSLContext getContext() {
        return sslContext;
    } 

    /** For an AsyncHttpClient: its requests then reach only a server that chains to the pinned certificates. */
    public static org.apache.http.conn.ssl.SSLSocketFactory getHttpSocketFactory() {
        try {
            return new org.apache.http.conn.ssl.SSLSocketFactory(getInstance().keyStore);
        } catch (Exception e) {
            // Checked errors from building the instance become unchecked here, so callers need no
            // throws clause.
            throw new IllegalStateException("pinned certificates not loaded", e);
        }
    }

}
