/*
 * Holds one purchase record as Gson fills it from the server: goods name, amount and creation time
 * as strings, and a link count, with getters only.
 */
package de.blinkt.openvpn.model;

/** One purchase of the user. */
public class BuyRecord {
    private String goodsName;
    private String money;
    private String createTime;
    private int linkNum;

    public String getGoodsName() {
        return goodsName;
    }

    public String getMoney() {
        return money;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getLinkNum() {
        return linkNum;
    }
}
