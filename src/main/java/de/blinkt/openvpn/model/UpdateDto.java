/*
 * Holds the server's newest version offer: its version code, the change text, whether updating is
 * forced and the download address. With no setters or constructor, callers can only read the
 * fields.
 */
package de.blinkt.openvpn.model;

/** The latest app version the server offers. */
public class UpdateDto {
    private int vcode;
    private String updateContent;
    private boolean forceUpdate;
    private String downloadAddr;

    public int getVcode() {
        return vcode;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDownloadAddr() {
        return downloadAddr;
    }
}
