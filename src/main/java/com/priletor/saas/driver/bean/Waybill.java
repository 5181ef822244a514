/*
 * Holds one waybill as shown to a driver: its numbers, several money amounts kept as strings,
 * counts, payment and recycle flags, and a transport status. transStatus drives getStatusDesc and
 * isTransfering. waybillNo alone drives equals and hashCode, so waybills are compared and hashed
 * by that number. Everything else is plain getters and setters with no checks.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class Waybill implements BaseBean {
    /**
     * Labels for transStatus 1 to 4, in that order; getStatusDesc indexes this array with
     * transStatus minus 1.
     */
    private static final String[] statuses = new String[]{"等待配送", "配送中", "配送完成", "完结"};
    String waybillNo;
    String waybillNoShow;
    /**
     * The money amounts are kept as the strings received, so no arithmetic is done on them here;
     * recycleMoney below is the one float amount.
     */
    String money;
    String pos_money;
    String qfpay_money;
    String online_pay_money;
    String ka_money;
    String not_receipt_money;
    String trans_receipt_money;
    /**
     * The counts are plain ints set independently: shippingCount and shippingTotal, receiptCount
     * and receiptTotal, and afs_total with unfetch_afs_total.
     */
    int shippingCount;
    int afs_total;
    int unfetch_afs_total;
    int receiptCount;
    int receiptTotal;
    int shippingTotal;
    /**
     * isOver is a separate flag from transStatus, and nothing here keeps the two in step.
     */
    boolean isOver;
    boolean is_verify;
    String recycleTips;
    int transStatus;
    long createAt;
    String pay_status_text;
    boolean receipt_unpay;
    boolean afs_unpay;
    /**
     * pay_status is an int code with a separate pay_status_text for display; the code gives no
     * mapping between them.
     */
    int pay_status;
    float recycleMoney;
    boolean isRecyclePay;
    String recycle_pay_status_text;

    /**
     * The recycle payment fields (isRecyclePay, recycleMoney and their status text) are read and
     * written independently of pay_status.
     */
    public boolean isRecyclePay() {return isRecyclePay;}

    public void setRecyclePay(boolean recyclePay) {isRecyclePay = recyclePay;}

    public float getRecycleMoney() {return recycleMoney;}

    public void setRecycleMoney(float recycleMoney) {this.recycleMoney = recycleMoney;}

    public String getRecycle_pay_status_text() {return recycle_pay_status_text;}

    public void setRecycle_pay_status_text(String recycle_pay_status_text) {this.recycle_pay_status_text = recycle_pay_status_text;}

    /**
     * Two setters write isAllowUnbind: setAllowUnbind and setIsAllowUnbind.
     */
    boolean isAllowUnbind;
    boolean isAllowEnd;

    public boolean isAllowEnd() {
        return isAllowEnd;
    }

    public void setAllowEnd(boolean allowEnd) {
        isAllowEnd = allowEnd;
    }

    public boolean isAllowUnbind() {
        return isAllowUnbind;
    }

    public void setAllowUnbind(boolean allowUnbind) {
        isAllowUnbind = allowUnbind;
    }

    public Waybill() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public String getRecycleTips() {
        return recycleTips;
    }

    public void setRecycleTips(String recycleTips) {
        this.recycleTips = recycleTips;
    }

    public String getPay_status_text() {
        return pay_status_text;
    }

    public boolean isReceipt_unpay() {
        return receipt_unpay;
    }

    public boolean isAfs_unpay() {
        return afs_unpay;
    }

    public void setPay_status_text(String pay_status_text) {
        this.pay_status_text = pay_status_text;
    }

    public void setReceipt_unpay(boolean receipt_unpay) {
        this.receipt_unpay = receipt_unpay;
    }

    public void setAfs_unpay(boolean afs_unpay) {
        this.afs_unpay = afs_unpay;
    }

    public String getKa_money() {
        return ka_money;
    }

    public void setKa_money(String ka_money) {
        this.ka_money = ka_money;
    }

    public String getOnline_pay_money() {
        return online_pay_money;
    }

    public void setOnline_pay_money(String online_pay_money) {
        this.online_pay_money = online_pay_money;
    }

    public String getQfpay_money() {
        return qfpay_money;
    }

    public void setQfpay_money(String qfpay_money) {
        this.qfpay_money = qfpay_money;
    }

    public String getNot_receipt_money() {
        return not_receipt_money;
    }

    public void setNot_receipt_money(String not_receipt_money) {
        this.not_receipt_money = not_receipt_money;
    }

    public String getTrans_receipt_money() {
        return trans_receipt_money;
    }

    public void setTrans_receipt_money(String trans_receipt_money) {
        this.trans_receipt_money = trans_receipt_money;
    }

    public boolean is_verify() {
        return is_verify;
    }

    public void setIs_verify(boolean is_verify) {
        this.is_verify = is_verify;
    }

    public int getAfs_total() {
        return afs_total;
    }

    public int getUnfetch_afs_total() {
        return unfetch_afs_total;
    }

    public void setAfs_total(int afs_total) {
        this.afs_total = afs_total;
    }

    public void setUnfetch_afs_total(int unfetch_afs_total) {
        this.unfetch_afs_total = unfetch_afs_total;
    }

    public String getMoney() {
        return money;
    }

    public String getPos_money() {
        return pos_money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPos_money(String pos_money) {
        this.pos_money = pos_money;
    }

    public int getReceiptCount() {
        return receiptCount;
    }

    public void setReceiptCount(int receiptCount) {
        this.receiptCount = receiptCount;
    }

    public int getReceiptTotal() {
        return receiptTotal;
    }

    public void setReceiptTotal(int receiptTotal) {
        this.receiptTotal = receiptTotal;
    }

    public int getShippingTotal() {
        return shippingTotal;
    }

    public void setShippingTotal(int shippingTotal) {
        this.shippingTotal = shippingTotal;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean isOver) {
        this.isOver = isOver;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public int getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(int transStatus) {
        this.transStatus = transStatus;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    public int getShippingCount() {
        return shippingCount;
    }

    /**
     * Maps transStatus to a label by position: 1 gives statuses[0] and 3 gives statuses[2]. Values
     * below 1 or above 4, including the default 0 of a new Waybill, throw
     * ArrayIndexOutOfBoundsException.
     */
    public String getStatusDesc() {
        return statuses[transStatus - 1];
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public String getWaybillNoShow() {
        return waybillNoShow;
    }

    /**
     * True for status 1 or 2, the first two labels; 3, 4 and any other value give false.
     */
    public boolean isTransfering() {
        return transStatus == 1 || transStatus == 2;
    }

    /**
     * Returns true only when the other object is a Waybill and this waybillNo is non-null and
     * equals its waybillNo. All other fields are ignored, so two records with the same number but
     * different amounts count as equal. When this waybillNo is null, the result is false for any
     * argument.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Waybill))
            return false;
        if (waybillNo != null && waybillNo.equals(((Waybill) o).getWaybillNo())) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same single field as equals, with 0 for a null number, so waybills that are equal
     * give equal hash codes.
     */
    @Override
    public int hashCode() {
        return waybillNo != null ? waybillNo.hashCode() : 0;
    }

    @Override
    public void setDataKey(String dataKey) {
    }

    public void setIsAllowUnbind(boolean isAllowUnbind) {
        this.isAllowUnbind = isAllowUnbind;
    }

    public void setShippingCount(int shippingCount) {
        this.shippingCount = shippingCount;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public void setWaybillNoShow(String waybillNoShow) {
        this.waybillNoShow = waybillNoShow;
    }
}
