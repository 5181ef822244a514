/*
 * Holds one order's data as plain fields with getters and setters, with nested Address,
 * ReceiptInfo, ReturnInfo, DamageInfo and Ext objects. Only a few members compute anything:
 * getFloor_money substitutes "0.00" for a missing value, getMoenyStr drops a zero fraction from
 * money, and equals and hashCode base identity on shippingOrderId alone. Nothing is validated and
 * no call order is needed, so every field keeps its Java default (null, false or 0) until its
 * setter runs. The two nested static classes follow the same pattern, and their data-key methods
 * keep nothing.
 */
package com.priletor.saas.driver.bean;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

/**
 * Each instance stands alone. The only cross-field rule is that equality and hashing follow
 * shippingOrderId, so changing that id while the object sits in a HashSet or HashMap key leaves it
 * filed under its old hash.
 */
public class OrderInfo implements BaseBean {

    private String type;
    private String soUserId;

    Address address;//地址信息
    ReceiptInfo receiptInfo;//签收信息
    ReturnInfo returnInfo;//返单信息
    String orderId;
    /**
     * Read through isPay() and written through setPay(), not through a getter named after the
     * field.
     */
    boolean isPay;
    long arriveAt;//送达时间
    /**
     * Kept as text, unlike arriveAt, which is a long. It is left out of toString.
     */
    private String trans_time;
    String shippingOrderId;//配送单号
    String skuCount;//商品数量
    /**
     * Also read by getMoenyStr, which formats it. As a float it cannot hold every two-decimal
     * amount exactly.
     */
    float money;//商品金额
    /**
     * Amount kept as a String, unlike money and discountedMoney. Its getter returns it with no
     * default.
     */
    String pre_money;
    String floor_money;//楼层费
    float discountedMoney;//优惠金额
    String saleName;//销售联系人
    String salePhone;//销售电话
    String wayBillNo;
    /**
     * Exposed as isProof()/setProof(). It does not appear in toString.
     */
    private boolean isProof;
    String payTypeName;//支付类型
    boolean is_precedence;
    private boolean hasVoucher;//有否代金券
    private DamageInfo damage_info;
    private Ext ext;
    private boolean isKa;
    private String promotionPay;
    private boolean isPrepay;

    private boolean jzFlag;

    public OrderInfo() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public ReceiptInfo getReceiptInfo() {
        return receiptInfo;
    }

    public Address getAddress() {
        return address;
    }

    public long getArriveAt() {
        return arriveAt;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    public float getDiscountedMoney() {
        return discountedMoney;
    }

    public String getFloor_money() {
        // TextUtils.isEmpty is true only for null or a zero-length string. Both become "0.00", so
        // callers get text without a null check. Anything else passes through unchanged, including
        // " " or a non-numeric value.
        return TextUtils.isEmpty(floor_money) ? "0.00" : floor_money;
    }

    public float getMoney() {
        return money;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayTypeName() {
        return payTypeName;
    }


    public ReturnInfo getReturnInfo() {
        return returnInfo;
    }

    public String getSaleName() {
        return saleName;
    }

    public String getSalePhone() {
        return salePhone;
    }

    public String getShippingOrderId() {
        return shippingOrderId;
    }

    public String getSkuCount() {
        return skuCount;
    }

    public String getWayBillNo() {
        return wayBillNo;
    }

    public boolean isPay() {
        return isPay;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setArriveAt(long arriveAt) {
        this.arriveAt = arriveAt;
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    public void setDiscountedMoney(float discountedMoney) {
        this.discountedMoney = discountedMoney;
    }

    public void setFloor_money(String floor_money) {
        this.floor_money = floor_money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPay(boolean pay) {
        isPay = pay;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }


    public void setReturnInfo(ReturnInfo returnInfo) {
        this.returnInfo = returnInfo;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public void setSalePhone(String salePhone) {
        this.salePhone = salePhone;
    }

    public void setShippingOrderId(String shippingOrderId) {
        this.shippingOrderId = shippingOrderId;
    }

    public void setSkuCount(String skuCount) {
        this.skuCount = skuCount;
    }

    public void setWayBillNo(String wayBillNo) {
        this.wayBillNo = wayBillNo;
    }

    public void setReceiptInfo(ReceiptInfo receiptInfo) {
        this.receiptInfo = receiptInfo;
    }

    /**
     * Reads the is_precedence flag. The getter keeps the field's underscore name.
     */
    public boolean is_precedence() {
        return is_precedence;
    }

    public String getMoenyStr() {

        if ((int) money == money) return String.valueOf((int) money);
        else return String.valueOf(money);
    }

    public void setIs_precedence(boolean is_precedence) {
        this.is_precedence = is_precedence;
    }

    public boolean isProof() {
        return isProof;
    }

    public void setProof(boolean proof) {
        isProof = proof;
    }


    public String getPre_money() {
        return pre_money;
    }

    public void setPre_money(String pre_money) {
        this.pre_money = pre_money;
    }

    public void setTrans_time(String trans_time) {
        this.trans_time = trans_time;
    }

    public String getTrans_time() {
        return trans_time;

    }

    public boolean isHasVoucher() {
        return hasVoucher;
    }

    public void setHasVoucher(boolean hasVoucher) {
        this.hasVoucher = hasVoucher;
    }

    public void setDamage_info(DamageInfo damage_info) {
        this.damage_info = damage_info;
    }

    public DamageInfo getDamage_info() {
        return damage_info;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public String getSoUserId() {
        return soUserId;
    }

    public void setSoUserId(String soUserId) {
        this.soUserId = soUserId;
    }


    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isKa() {
        return isKa;
    }

    public void setKa(boolean ka) {
        isKa = ka;
    }

    public String getPromotionPay() {
        return promotionPay;
    }

    public void setPromotionPay(String promotionPay) {
        this.promotionPay = promotionPay;
    }

    public boolean isPrepay() {
        return isPrepay;
    }

    public void setPrepay(boolean prepay) {
        isPrepay = prepay;
    }

    public boolean isJzFlag() {
        return jzFlag;
    }

    public void setJzFlag(boolean jzFlag) {
        this.jzFlag = jzFlag;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "address=" + address +
                ", receiptInfo=" + receiptInfo +
                ", returnInfo=" + returnInfo +
                ", orderId='" + orderId + '\'' +
                ", arriveAt=" + arriveAt +
                ", shippingOrderId='" + shippingOrderId + '\'' +
                ", skuCount='" + skuCount + '\'' +
                ", money=" + money +
                ", discountedMoney=" + discountedMoney +
                ", saleName='" + saleName + '\'' +
                ", salePhone='" + salePhone + '\'' +
                ", wayBillNo='" + wayBillNo + '\'' +
                ", payTypeName='" + payTypeName + '\'' +
                ", ext=" + ext +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Two orders are equal when their shippingOrderId strings match, and every other field is
        // ignored. When this object's shippingOrderId is null, it equals only itself. A null in
        // the argument just yields false.
        return obj == this || obj instanceof OrderInfo && shippingOrderId != null
                && shippingOrderId.equals(((OrderInfo) obj).getShippingOrderId());
    }

    @Override
    public int hashCode() {
        return shippingOrderId == null ? 0 : shippingOrderId.hashCode();
    }

    /**
     * Receipt details: a receptAt timestamp, receipt order id, sku count as text and a float
     * amount. It has only plain accessors, and its BaseBean key methods keep nothing, as in the
     * outer class.
     */
    public static class ReceiptInfo implements BaseBean {

        long receptAt;
        String receiptOrderId;
        String skuCount;
        float money;

        public ReceiptInfo() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        public float getMoney() {
            return money;
        }

        public long getReceptAt() {
            return receptAt;
        }

        public String getReceiptOrderId() {
            return receiptOrderId;
        }

        public String getSkuCount() {
            return skuCount;
        }

        @Override
        public void setDataKey(String dataKey) {

        }

        @Override
        public String getDataKey() {
            return null;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        public void setReceiptOrderId(String receiptOrderId) {
            this.receiptOrderId = receiptOrderId;
        }

        public void setReceptAt(long receptAt) {
            this.receptAt = receptAt;
        }

        public void setSkuCount(String skuCount) {
            this.skuCount = skuCount;
        }
    }

    /**
     * Return details with the same shape as ReceiptInfo, using returnAt and returnOrderId. It also
     * lacks a toString override, so OrderInfo.toString shows it only as class name and hash.
     */
    public static class ReturnInfo implements BaseBean {

        float money;
        long returnAt;
        String returnOrderId;
        String skuCount;

        public ReturnInfo() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        public float getMoney() {
            return money;
        }

        public long getReturnAt() {
            return returnAt;
        }

        public String getReturnOrderId() {
            return returnOrderId;
        }

        public String getSkuCount() {
            return skuCount;
        }

        @Override
        public void setDataKey(String dataKey) {

        }

        @Override
        public String getDataKey() {
            return null;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        public void setReturnAt(long returnAt) {
            this.returnAt = returnAt;
        }

        public void setReturnOrderId(String returnOrderId) {
            this.returnOrderId = returnOrderId;
        }

        public void setSkuCount(String skuCount) {
            this.skuCount = skuCount;
        }
    }
}
