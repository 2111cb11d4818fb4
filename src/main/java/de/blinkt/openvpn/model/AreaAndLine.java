package de.blinkt.openvpn.model;

import java.util.ArrayList;
import java.util.List;

/** An area of a province with its lines. */
public class AreaAndLine {
    private String name;
    private List<ServiceProfile> lines = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<ServiceProfile> getLines() {
        return lines;
    }

    public int getCount() {
        return lines.size();
    }
}
