/*
 * Runs a loopback TLS server for tests. keytool creates a self-signed RSA key in a temporary
 * PKCS12 file, which feeds an SSLContext that listens on a port the system picks. One thread
 * accepts connections and starts a further thread per client that completes the handshake, adds
 * the client's SNI names to sni and echoes bytes until the client stops sending. close() closes
 * the listening socket, which makes accept throw and ends the accept loop.
 */
package ixveto.william.revssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/** A TLS echo server on loopback that records the SNI of each handshake. */
class TlsServer implements AutoCloseable {
    /**
     * A copy-on-write list, because echo threads append to it while the test thread reads it.
     */
    final List<String> sni = new CopyOnWriteArrayList<>();
    private final SSLServerSocket server;

    TlsServer() throws Exception {
        File ks = File.createTempFile("server", ".p12");
        // Only the generated name is kept, and the file itself is removed so keytool writes the
        // keystore there.
        ks.delete();
        Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=test",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-validity", "2").inheritIO().start();
        // The keystore is read right after, so the keytool process must have finished. keytool has
        // to be on the PATH.
        p.waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, and port() reports which one. Up to 10
        // pending connections are queued.
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 10, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    SSLSocket s = (SSLSocket) server.accept();
                    new Thread(() -> echo(s)).start();
                }
            } catch (Exception closed) {
            }
        }).start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void echo(SSLSocket s) {
        try (SSLSocket c = s) {
            c.startHandshake();
            // A client that sends no SNI gives an empty list, so nothing is recorded for that
            // connection.
            for (SNIServerName n : ((ExtendedSSLSession) c.getSession()).getRequestedServerNames()) {
                sni.add(((SNIHostName) n).getAsciiName());
            }
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            byte[] buf = new byte[1024];
            // Echoes until read returns -1 at end of stream. Any error or the end of the try
            // closes the socket.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
