package go;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the gomobile runtime (go.Seq), which is shipped with the native core libgojni and
 * served by no registry. It keeps the Java objects that the core refers to by refnum.
 */
public class Seq {
    private static final Map<Integer, Proxy> refs = new HashMap<>();
    private static final Map<Integer, Integer> counts = new HashMap<>();

    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    public static synchronized void trackGoRef(int refnum, Proxy proxy) {
        refs.put(refnum, proxy);
        counts.put(refnum, 1);
    }

    public static synchronized void incGoRef(int refnum, Proxy proxy) {
        refs.put(refnum, proxy);
        counts.merge(refnum, 1, Integer::sum);
    }
}
