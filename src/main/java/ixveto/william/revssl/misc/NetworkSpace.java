package ixveto.william.revssl.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IPv4 space built from included and excluded CIDR ranges. Where ranges overlap, the more specific
 * one decides (the later one for the same range). getPositiveIPList gives what is routed as
 * aligned CIDR blocks.
 */
public class NetworkSpace {

    public static class ipAddress {
        long address;
        public int networkMask;
        boolean included;

        ipAddress(long address, int networkMask, boolean included) {
            this.address = address;
            this.networkMask = networkMask;
            this.included = included;
        }

        public String getIPv4Address() {
            return String.format(Locale.US, "%d.%d.%d.%d", (address >> 24) & 0xff, (address >> 16) & 0xff, (address >> 8) & 0xff, address & 0xff);
        }

        boolean contains(ipAddress other) {
            long mask = (0xffffffffL << (32 - networkMask)) & 0xffffffffL;
            return networkMask <= other.networkMask && (other.address & mask) == address;
        }
    }

    private final List<ipAddress> ips = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        ip.normalise();
        ips.add(new ipAddress(ip.getInt(), ip.len, include));
    }

    public List<ipAddress> getPositiveIPList() {
        List<ipAddress> routed = new ArrayList<>();
        collect(new ipAddress(0, 0, false), routed);
        return routed;
    }

    /**
     * A block is kept or dropped whole when no range inside it says otherwise; else its two halves
     * are looked at.
     */
    private void collect(ipAddress block, List<ipAddress> routed) {
        ipAddress owner = null;
        for (ipAddress ip : ips) {
            if (ip.contains(block) && (owner == null || ip.networkMask >= owner.networkMask)) owner = ip;
        }
        boolean included = owner != null && owner.included;
        boolean uniform = true;
        for (ipAddress ip : ips) {
            if (ip.networkMask > block.networkMask && block.contains(ip) && ip.included != included) uniform = false;
        }
        if (uniform) {
            if (included) routed.add(new ipAddress(block.address, block.networkMask, true));
            return;
        }
        collect(new ipAddress(block.address, block.networkMask + 1, false), routed);
        collect(new ipAddress(block.address | (1L << (31 - block.networkMask)), block.networkMask + 1, false), routed);
    }
}
