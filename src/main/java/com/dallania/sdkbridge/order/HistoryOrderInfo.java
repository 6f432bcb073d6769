/*
 * Plain record of one past order: ids, name, a long time value and two status flags.
 */
package com.dallania.sdkbridge.order;

public class HistoryOrderInfo {
    public String orderId;
    public String productName;
    public long timeTick;
    public boolean isPayed;
    public boolean isCanceled;
}
