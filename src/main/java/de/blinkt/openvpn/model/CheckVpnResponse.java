package de.blinkt.openvpn.model;

/** status 0: no assigned line; otherwise line is the line the server assigns. */
public class CheckVpnResponse {
    private int status;
    private ServiceProfile line;

    public int getStatus() {
        return status;
    }

    public ServiceProfile getLine() {
        return line;
    }
}
