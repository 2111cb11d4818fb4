/*
 * Holds the server's reply envelope as Gson reads it. data is left as an untyped Object, so
 * callers convert it to the type they expect, as SelectLineActivity's convert does.
 */
package de.blinkt.openvpn.model;

/** The server's envelope: success, codes ("-1" = blocked user / unknown token), message, data. */
public class ResultModel {
    private boolean success;
    private String resultCode;
    private String userCode;
    private String message;
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
