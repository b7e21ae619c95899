/*
 * Delegates hostname checks to the platform default HostnameVerifier and logs each approval,
 * returning the default verifier's result unchanged.
 */
package br.com.velnemex.fgtslite.util;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PermissiveHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Only the default verifier decides; this class adds logging only.
        boolean verified = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        if (verified) {
            Log.i("RestUtilImpl", "Approving certificate for " + hostname);
        }
        return verified;
    }
}
