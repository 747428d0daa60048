/*
 * Carries one pay request from the game to the agent and back. Id, price and trade id are fixed
 * when it is made. The agent fills in code, description, result and reason before passing it to
 * onPayFinish.
 */
package com.brilavan.pay.manager;

/**
 * One pay request of the game, and its result.
 */
public class PayParams {
    private final int payId;
    private final int payPrice;
    private final String tradeId;
    /**
     * Taken from the matching fee item's code, so it may stay null.
     */
    private String payCode;
    private String payDesc;
    private String reason;
    /**
     * Starts at 0 until the agent sets it. The game reads it in onPayFinish.
     */
    private int payResult;

    public PayParams(int payId, int payPrice, String tradeId) {
        this.payId = payId;
        this.payPrice = payPrice;
        this.tradeId = tradeId;
    }

    public int getPayId() {
        return payId;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public String getTradeId() {
        return tradeId;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }
}
