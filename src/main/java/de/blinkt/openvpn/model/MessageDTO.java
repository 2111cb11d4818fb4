/*
 * Holds one notice as Gson reads it, with getters only. id is an Integer, so a missing id stays
 * null rather than 0.
 */
package de.blinkt.openvpn.model;

/** A notice. */
public class MessageDTO {
    private Integer id;
    private String title;
    private String content;
    private String url;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
