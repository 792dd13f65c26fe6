/*
 * Checks route calculation in NetworkSpace and address parsing in CIDRIP without any Android
 * parts. routes() turns getPositiveIPList into "address/prefix" strings so the whole result can be
 * compared with one list.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ixveto.william.revssl.misc.CIDRIP;
import ixveto.william.revssl.misc.NetworkSpace;

public class NetworkSpaceTest {
    private List<String> routes(NetworkSpace ns) {
        List<String> out = new ArrayList<>();
        for (NetworkSpace.ipAddress ip : ns.getPositiveIPList()) out.add(ip.getIPv4Address() + "/" + ip.networkMask);
        return out;
    }

    @Test
    public void excludedRangesAreCarvedAndTheMoreSpecificWins() {
        NetworkSpace ns = new NetworkSpace();
        ns.addIP(new CIDRIP("10.0.0.53", 32), true);
        ns.addIP(new CIDRIP("0.0.0.0", 0), true);
        ns.addIP(new CIDRIP("10.1.2.3", 8), false);
        ns.addIP(new CIDRIP("128.0.0.0", 1), false);
        List<String> r = routes(ns);
        assertEquals(List.of("0.0.0.0/5", "8.0.0.0/7", "10.0.0.53/32", "11.0.0.0/8", "12.0.0.0/6", "16.0.0.0/4", "32.0.0.0/3", "64.0.0.0/2"), r);

        NetworkSpace none = new NetworkSpace();
        none.addIP(new CIDRIP("1.2.3.4", 32), false);
        // With only excluded ranges, nothing is routed.
        assertTrue(routes(none).isEmpty());
    }

    @Test
    public void cidrNetmaskAndNormalise() {
        assertEquals("192.168.1.7/24", new CIDRIP("192.168.1.7", "255.255.255.0").toString());
        assertEquals("1.2.3.4/32", new CIDRIP("1.2.3.4", "255.0.255.0").toString());
        CIDRIP ip = new CIDRIP("192.168.1.7", 16);
        // normalise clears the host bits and returns true when it changed the address. On a second
        // call nothing changes, so it returns false.
        assertTrue(ip.normalise());
        assertEquals("192.168.0.0/16", ip.toString());
        assertFalse(ip.normalise());
    }
}
