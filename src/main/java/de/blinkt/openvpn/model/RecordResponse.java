/*
 * recordList starts empty, so a reply without that field gives an empty list rather than null.
 */
package de.blinkt.openvpn.model;

import java.util.ArrayList;
import java.util.List;

/** A page of purchase records. */
public class RecordResponse {
    private List<BuyRecord> recordList = new ArrayList<>();

    public List<BuyRecord> getRecordList() {
        return recordList;
    }
}
