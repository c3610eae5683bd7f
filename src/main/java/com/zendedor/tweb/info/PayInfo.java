/*
 * Process-wide holder for the order being paid. One shared instance keeps the order fields until
 * clear resets them.
 */
package com.zendedor.tweb.info;

/**
 * The order of the payment in progress; MainActivity opens its pay-success page on return and
 * then clears it.
 */
public class PayInfo {
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final PayInfo instance = new PayInfo();
    private String orderId;
    private String orderSn;
    private String type;
    private int payType;

    public static PayInfo getInstance() {
        return instance;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void clear() {
        orderId = null;
        orderSn = null;
        type = null;
        // payType returns to 0, its field default, so a cleared instance reads the same as a fresh
        // one.
        payType = 0;
    }
}
