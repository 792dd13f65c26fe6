/*
 * Exposes the native entry points of a Go library bound through go.Seq. Static calls register a
 * logger and a descriptor callback, get or set keys, signature and server strings, and start or
 * stop a tunnel and a DNS service. Loading the class runs Seq.touch and then _init, so the binding
 * is ready before any native method here is called. The two nested proxy classes stand for Go-side
 * objects that implement Igoandroid and Lock, each identified by a reference number that Seq
 * tracks.
 */
package garlelio;

import go.Seq;

@SuppressWarnings("all")

public abstract class Garlelio {

          static { Seq.touch(); _init(); }

          private Garlelio() {} // uninstantiable

          /**
           * Calling touch does nothing itself; it only forces the static initializer above to run.
           */
          public static void touch() {}

          private static native void _init();

          public static native void configinstancia(Igoandroid logger);

          public static native void configurarinstancia(Lock lock);

          public static native void setv(long tlsVersion);

          public static native String getSignHarcoded();

          public static native void setSignHarcoded(String sign);

          public static native byte[] getkey();

          public static native String getservers();

          public static native String getpassword(String key);

          /**
           * Takes the same nine arguments as iniciarrev and returns a String instead of starting
           * anything.
           */
          public static native String verificar(String listen, String server, String sni, boolean enableProxy, String proxy, String password, String target, long mode, boolean startWithHWID);

          public static native void iniciarrev(String listen, String server, String sni, boolean enableProxy, String proxy, String password, String target, long mode, boolean startWithHWID);

          public static native void startdns(String listen, String primaryDNS, String secondaryDNS, String cache);

          public static native void stopdns();

          public static native void stoprev();

          private static final class proxyIgoandroid implements Seq.Proxy, Igoandroid {
                    /**
                     * Number under which Seq knows the Go object this proxy forwards to.
                     */
                    private final int refnum;

                    public final native void errorLog(String message);

                    public final native void customLog(String message);

                    /**
                     * Raises the Go-side reference count through Seq.incGoRef and returns the same
                     * number, for when this proxy is handed back to native code.
                     */
                    @Override public final int incRefnum() {
                              Seq.incGoRef(refnum, this);
                              return refnum;
                    }

                    /**
                     * Registers the proxy with Seq under its number as soon as it is built.
                     */
                    proxyIgoandroid(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
          }

          private static final class proxyLock implements Seq.Proxy, Lock {
                    private final int refnum;

                    public final native void protect(long fd);

                    @Override public final int incRefnum() {
                              Seq.incGoRef(refnum, this);
                              return refnum;
                    }

                    proxyLock(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
          }
}
