/*
 * Robolectric shadow whose static methods replace those of garlelio.Garlelio and share static
 * state. configinstancia stores the logger used by log and by the listen-failure message, and setv
 * stores a TLS protocol name, picked by index from the tlsVersions resource array, which every
 * later connect offers. iniciarrev blocks in its accept loop and gives each client a thread that
 * opens one TLS connection and pipes bytes both ways. stoprev closes the listener, which ends that
 * loop, and every socket still held in open. startdns likewise blocks until stopdns closes its
 * socket, and getservers and getpassword reread the JSON servers file on each call.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import garlelio.Garlelio;
import garlelio.Igoandroid;
import garlelio.Lock;
import ixveto.william.revssl.R;

/**
 * Stand-in for the native core libgojni behind garlelio.Garlelio, as a Robolectric shadow listed
 * in robolectric.properties. It makes the TLS connection with the chosen SNI (through an HTTP
 * proxy with CONNECT when the proxy is on) and relays local clients over it, runs a UDP DNS relay,
 * and reads the free servers from the JSON file named by the system property revssl.servers or
 * the variable REVSSL_SERVERS: [[location, expiration, key, flag, ip, password], ...].
 */
@Implements(Garlelio.class)
public class ShadowGarlelio {
    private static final byte[] KEY = "RevSSL-stand-in!".getBytes(StandardCharsets.US_ASCII);
    private static volatile Igoandroid logger;
    private static volatile String tlsVersion = "TLSv1.2";
    private static volatile ServerSocket listener;
    private static volatile DatagramSocket dns;
    private static final Set<Socket> open = ConcurrentHashMap.newKeySet();

    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static void configinstancia(Igoandroid log) {
        logger = log;
    }

    /** Sockets need no protecting from the VPN here: the VPN stand-in routes nothing. */
    @Implementation
    protected static void configurarinstancia(Lock lock) {
    }

    @Implementation
    protected static void setv(long version) {
        tlsVersion = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.tlsVersions)[(int) version];
    }

    @Implementation
    protected static byte[] getkey() {
        return KEY.clone();
    }

    @Implementation
    protected static String verificar(String listen, String server, String sni, boolean proxyOn, String proxy, String password, String target, long mode, boolean hwid) {
        try (Socket s = connect(server, sni, proxyOn, proxy)) {
            log("Handshake with " + server + " (SNI " + sni + ") ok");
            return "";
        } catch (Exception e) {
            return "Cannot connect " + server + ": " + e;
        }
    }

    /** Blocks until stoprev, relaying each client of 127.0.0.1:listen over its own connection. */
    @Implementation
    protected static void iniciarrev(String listen, String server, String sni, boolean proxyOn, String proxy, String password, String target, long mode, boolean hwid) {
        ServerSocket ss;
        try {
            ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress("127.0.0.1", Integer.parseInt(listen)));
        } catch (Exception e) {
            if (logger != null) logger.errorLog("Cannot listen on 127.0.0.1:" + listen + ": " + e.getMessage());
            return;
        }
        listener = ss;
        log("Mode " + mode + " listening on 127.0.0.1:" + listen + " for " + server);
        while (true) {
            final Socket client;
            try {
                client = ss.accept();
            } catch (IOException e) {
                break;
            }
            open.add(client);
            new Thread(() -> {
                try {
                    Socket remote = connect(server, sni, proxyOn, proxy);
                    open.add(remote);
                    log("Connected to " + server + " with SNI " + sni);
                    new Thread(() -> pipe(client, remote)).start();
                    pipe(remote, client);
                } catch (Exception e) {
                    log("Connection to " + server + " failed: " + e);
                    close(client);
                }
            }).start();
        }
        log("Stopped");
    }

    @Implementation
    protected static void stoprev() {
        if (listener != null) close(listener);
        for (Socket s : open) close(s);
        open.clear();
    }

    /** Answers each query from the primary server, or from the secondary when the primary fails. */
    @Implementation
    protected static void startdns(String listen, String primary, String secondary, String cache) {
        DatagramSocket sock;
        try {
            sock = new DatagramSocket(address(listen));
        } catch (Exception e) {
            log("DNS gateway cannot listen on " + listen + ": " + e.getMessage());
            return;
        }
        dns = sock;
        log("DNS gateway on " + listen);
        while (true) {
            DatagramPacket query = new DatagramPacket(new byte[4096], 4096);
            try {
                sock.receive(query);
            } catch (IOException e) {
                break;
            }
            new Thread(() -> {
                for (String upstream : new String[]{primary, secondary}) {
                    try (DatagramSocket out = new DatagramSocket()) {
                        out.setSoTimeout(3000);
                        out.send(new DatagramPacket(query.getData(), query.getLength(), address(upstream)));
                        DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
                        out.receive(answer);
                        sock.send(new DatagramPacket(answer.getData(), answer.getLength(), query.getSocketAddress()));
                        return;
                    } catch (IOException e) {
                        log("DNS " + upstream + " failed: " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    @Implementation
    protected static void stopdns() {
        if (dns != null) dns.close();
    }

    @Implementation
    protected static String getservers() {
        try {
            JSONArray all = servers();
            JSONArray listed = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONArray e = all.getJSONArray(i);
                listed.put(new JSONArray().put(e.getString(0)).put(e.getString(1)).put(e.getString(2)).put(e.getString(3)));
            }
            return listed.toString();
        } catch (Exception e) {
            return "ERROR " + e.getMessage();
        }
    }

    @Implementation
    protected static String getpassword(String key) {
        try {
            JSONArray all = servers();
            for (int i = 0; i < all.length(); i++) {
                JSONArray e = all.getJSONArray(i);
                if (e.getString(2).equals(key)) return new JSONArray().put(e.getString(4)).put(e.getString(5)).toString();
            }
            return "SIGNAL7 no server with this key";
        } catch (Exception e) {
            return "SIGNAL7 " + e.getMessage();
        }
    }

    private static JSONArray servers() throws Exception {
        String file = System.getProperty("revssl.servers", "");
        if (file.isEmpty()) file = System.getenv("REVSSL_SERVERS");
        if (file == null) throw new IOException("no servers file set (revssl.servers)");
        return new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    private static Socket connect(String server, String sni, boolean proxyOn, String proxy) throws Exception {
        InetSocketAddress target = address(server);
        Socket raw = new Socket();
        raw.connect(proxyOn ? address(proxy) : target, 10000);
        if (proxyOn) {
            OutputStream out = raw.getOutputStream();
            out.write(("CONNECT " + server + " HTTP/1.1\r\nHost: " + server + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = raw.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("US-ASCII").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) throw new IOException("proxy closed the connection");
                head.write(b);
            }
            String status = head.toString("US-ASCII").split("\r\n")[0];
            if (!status.matches("HTTP/1\\.[01] 200.*")) throw new IOException("proxy answered " + status);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(raw, target.getHostString(), target.getPort(), true);
        SSLParameters params = tls.getSSLParameters();
        params.setProtocols(new String[]{tlsVersion});
        params.setServerNames(Collections.singletonList(new SNIHostName(sni)));
        tls.setSSLParameters(params);
        tls.startHandshake();
        return tls;
    }

    private static InetSocketAddress address(String hostPort) {
        int colon = hostPort.lastIndexOf(':');
        return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
        close(from);
        close(to);
    }

    private static void close(java.io.Closeable c) {
        open.remove(c);
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static void log(String line) {
        if (logger != null) logger.customLog(line);
    }
}
