package host;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the device's VPN interface, as a Robolectric shadow of VpnService.Builder listed in
 * robolectric.properties. It keeps what it is given (readable through last) and establish()
 * returns a descriptor of a file standing in for the TUN interface.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    public static volatile ShadowVpnBuilder last;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();
    @RealObject
    private VpnService.Builder builder;

    /**
     * The platform Builder rejects a bad address or prefix length with IllegalArgumentException;
     * this stub records any value.
     */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        last = this;
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        last = this;
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        last = this;
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        last = this;
        disallowed.add(packageName);
        return builder;
    }

    /**
     * The platform returns null when the app has not been prepared; this stub opens a cache file
     * instead.
     */
    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        last = this;
        File tun = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tun");
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }
}
