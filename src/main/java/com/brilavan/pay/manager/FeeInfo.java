/*
 * Parses a fee XML stream into fee items, one for each feeitem element anywhere in the document,
 * keeping file order. Lookups need both id and price to match, and return the first item that
 * does.
 */
package com.brilavan.pay.manager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The fee points of a pay agent, read from its fee file: {@code <feeitem id price code desc/>}.
 */
public class FeeInfo {
    private final List<FeeItem> mItems = new ArrayList<>();

    public static class FeeItem {
        private final int id;
        private final int price;
        private final String code;
        private final String desc;

        FeeItem(int id, int price, String code, String desc) {
            this.id = id;
            this.price = price;
            this.code = code;
            this.desc = desc;
        }

        public int getID() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static FeeInfo parse(InputStream in) throws Exception {
        FeeInfo info = new FeeInfo();
        // getElementsByTagName searches the whole tree, so how the feeitem elements are nested
        // does not matter.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("feeitem");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // getAttribute gives an empty string for an absent attribute, so a missing or empty
            // code is stored as null.
            String code = e.getAttribute("code");
            // A missing or non-numeric id or price makes parseInt throw, which fails the whole
            // parse. BasePayAgent.initFeeInfo catches this and returns false.
            info.mItems.add(new FeeItem(Integer.parseInt(e.getAttribute("id")),
                    Integer.parseInt(e.getAttribute("price")), code.isEmpty() ? null : code, e.getAttribute("desc")));
        }
        return info;
    }

    /** The fee point of that id and price, or null. */
    public FeeItem getFeeItem(int payId, int payPrice) {
        for (FeeItem item : mItems) {
            // Both must match: an item with id 1 and price 600 is not found for id 1 at price
            // 3000.
            if (item.id == payId && item.price == payPrice) {
                return item;
            }
        }
        return null;
    }
}
