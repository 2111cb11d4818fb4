/*
 * Carries one token string, set when created and read back unchanged.
 */
package de.blinkt.openvpn.model;

public class TokenNotice {
    private final String token;

    public TokenNotice(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
