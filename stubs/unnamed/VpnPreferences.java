// Stands in for the OpenVPN core's profile (VpnProfile): what the app's config and screens keep of a
// VPN profile. Stored on disk by ProfileManager.
package unnamed;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

public class VpnPreferences implements Serializable {
    private static final long serialVersionUID = 1L;

    private final UUID uuid = UUID.randomUUID();
    public String name;
    public String password;
    public String connectRetryMax = "-1";
    public HashSet<String> selectedPackages = new HashSet<>();
    public boolean disallowSelectedApps;
    public boolean allowBypass;
    public String remoteHost;
    public int remotePort = 1194;
    public String proto = "udp";

    public UUID getUuid() {
        return uuid;
    }

    public String getUuidString() {
        return uuid.toString();
    }
}
