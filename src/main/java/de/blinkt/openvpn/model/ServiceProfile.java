/*
 * Describes a VPN line both as the server sends it and as a Room entity keyed by id.
 * SelectLineActivity writes the chosen line to this table, and ConnectManagerActivity reads that
 * row's file to find the matching profile. type is the membership level the line needs, as
 * SelectLineActivity checks it: 0 for anyone, 1 for VIP, 2 for SVIP.
 */
package de.blinkt.openvpn.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A VPN line as the server sends it and as the chosen line is stored (table ServiceProfile). */
@Entity
public class ServiceProfile {
    @PrimaryKey
    private int id;
    private String file;
    private String provider;
    private String serverName;
    private String lineName;
    private int type;
    private String token;
    private String localPath;
    private String uuid;
    private String shortName;
    private String yanchi;
    private String ip;
    private boolean refresh;
    private boolean ifCollect;

    /**
     * Joins the server and line names with a dash; for example, "HK" and "01" give "HK-01", and a
     * null part appears as "null".
     */
    public String getServerNameAndLineNameForReport() {
        return serverName + "-" + lineName;
    }

    /**
     * isFavourite and setFavourite read and write the same ifCollect field as isIfCollect and
     * setIfCollect. The favourite pair is what SelectLineActivity's Kotlin isFavourite property
     * uses.
     */
    public boolean isFavourite() {
        return ifCollect;
    }

    public void setFavourite(boolean favourite) {
        ifCollect = favourite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getYanchi() {
        return yanchi;
    }

    public void setYanchi(String yanchi) {
        this.yanchi = yanchi;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isIfCollect() {
        return ifCollect;
    }

    public void setIfCollect(boolean ifCollect) {
        this.ifCollect = ifCollect;
    }
}
