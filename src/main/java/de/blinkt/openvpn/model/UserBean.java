/*
 * Holds one account record for reading only: token, mobile, user and device ids, the two
 * membership end dates kept as strings, the free-trial end kept as a long, and a level number.
 * Nothing here checks or derives a value, so callers interpret each field themselves.
 */
package de.blinkt.openvpn.model;

/** The account as login and the token check answer it (dates "yyyy-MM-dd", "" when none). */
public class UserBean {
    private String token;
    private String mobile;
    private String userId;
    private int deviceId;
    private String endTime;
    private String svipEndTime;
    private long freeEndTime;
    private int level;

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserId() {
        return userId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSvipEndTime() {
        return svipEndTime;
    }

    public long getFreeEndTime() {
        return freeEndTime;
    }

    public int getLevel() {
        return level;
    }
}
