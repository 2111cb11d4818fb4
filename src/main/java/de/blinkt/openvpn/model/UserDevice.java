package de.blinkt.openvpn.model;

/** Where the server sees the device: its area and address. */
public class UserDevice {
    private String area;
    private String ip;

    public String getArea() {
        return area;
    }

    public String getIp() {
        return ip;
    }
}
