package de.blinkt.openvpn.model;

/** A province of the line list. */
public class Province {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
