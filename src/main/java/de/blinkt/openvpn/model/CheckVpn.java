/*
 * An immutable body for ApiStore.checkVpn. Having no getters, it is serialised by Gson from its
 * three private fields under their own names.
 */
package de.blinkt.openvpn.model;

/** Body of the assigned-line check. */
public class CheckVpn {
    private final String channel;
    private final String androidId;
    private final String deviceId;

    public CheckVpn(String channel, String androidId, String deviceId) {
        this.channel = channel;
        this.androidId = androidId;
        this.deviceId = deviceId;
    }
}
