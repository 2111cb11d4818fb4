/*
 * Holds fixed addresses and identifiers; the page URLs are built from baseUrl once, when the class
 * loads.
 */
package unnamed;

/** Server addresses: all built on baseUrl, which the system property rocket.server may set. */
public class WebUrls {
    /**
     * Defaults to a loopback address on port 8080, and the trailing slash is what Retrofit needs
     * to resolve relative paths.
     */
    public static final String baseUrl = System.getProperty("rocket.server", "http://127.0.0.1:8080/");
    /**
     * Ends in token=, which leaves the token value to be appended.
     */
    public static final String vipUrl = baseUrl + "page/vip?token=";
    public static final String helpUrl = baseUrl + "page/help";
    /**
     * Its query holds the literal markers CNAME and TKN, not real values.
     */
    public static final String activationCodeUrl = baseUrl + "page/activation?channel=CNAME&token=TKN";
    public static final String activityUrl = baseUrl + "page/activity?token=";
    public static final String QIDIAN_QQ_HOST = "wpa1.qq.com";
    public static final String wxAppId = "wx5b2f7e3c9a1d4e68";
    public static final String customerServiceCorpId = "ww3c7a9e1f5b2d8046";
    public static final String customerServiceUrl = "https://work.weixin.qq.com/kfid/kfc8e2d4a6b1c3f5097";
    public static final String LINK_TOKEN = "link_token";
}
