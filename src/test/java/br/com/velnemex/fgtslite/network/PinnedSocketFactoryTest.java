/*
 * Checks that the socket PinnedSocketFactory layers over an open connection enables exactly the
 * cipher suites a default TLS context offers. The suites are compared as sets, so order is
 * ignored.
 */
package br.com.velnemex.fgtslite.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class PinnedSocketFactoryTest {

    @Test
    public void theTlsSocketOffersOnlyThePlatformsDefaultSuites() throws Exception {
        SSLContext platform = SSLContext.getInstance("TLS");
        // Null arguments give the default key managers, trust managers and random source, so these
        // default suites are the platform's.
        platform.init(null, null, null);
        // The loopback server on a free port only gives raw a connected socket to wrap. It never
        // calls accept, since the pending connection in its backlog is enough.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket raw = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            SSLSocket socket = (SSLSocket) new PinnedSocketFactory(null)
                    .createSocket(raw, "localhost", server.getLocalPort(), true);

            assertEquals(new HashSet<>(Arrays.asList(platform.getSocketFactory().getDefaultCipherSuites())),
                    new HashSet<>(Arrays.asList(socket.getEnabledCipherSuites())));
        }
    }
}
