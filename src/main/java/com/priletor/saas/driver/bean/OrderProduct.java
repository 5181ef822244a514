/*
 * Describes one product line of an order: sku identity, quantities held as strings, price, images,
 * gifts, and package and after-sale fields. Quantities are parsed on demand by an integer helper
 * and a double helper for each of qty, receiptQty and editQty, and each helper returns -1 when it
 * cannot produce a value. setQty also copies qty into editQty, so setEditQty must run after setQty
 * or the edited value is overwritten. A package product lists other OrderProduct objects in
 * packages.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class OrderProduct implements BaseBean {
    String orderId;
    String skuId;
    String skuName;
    /**
     * Kept as text so it can hold whole counts or weights. getQtyNumber and getQtyNumberWeight
     * parse it.
     */
    String qty;
    String receiptQty;

    float price;
    ImageList imageList;
    ImageList proofs;
    ArrayList<Gift> gifts;

    String packageId;
    boolean isPackageitem;

    boolean isPackage;
    ArrayList<OrderProduct> packages;
    /**
     * Starts at -1 rather than 0, so an object whose setNum never ran reports -1.
     */
    int num = -1;
    String detail_id;
    /**
     * Also starts at -1 so that "never set" is distinct from a value of 0.
     */
    int is_afs = -1;
    String afs_order_id;
    String afs_money;
    String afs_type;
    String package_price;
    private boolean isWeight;
    /**
     * Edited quantity. It tracks qty through setQty and diverges only after setEditQty.
     */
    String editQty;

    public OrderProduct() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public String getAfs_money() {
        return afs_money;
    }

    public String getAfs_order_id() {
        return afs_order_id;
    }

    public String getAfs_type() {
        return afs_type;
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    @Override
    public String getDataKey() {

        return null;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public boolean hasGift() {
        // A null list and an empty list both give false.
        return gifts != null && gifts.size() > 0;
    }

    public ImageList getImageList() {
        return imageList;
    }

    public int getIs_afs() {
        return is_afs;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
        // Resets any earlier edit: after setEditQty("3") then setQty("5"), getEditQty returns "5".
        editQty = qty;
    }


    public ArrayList<Gift> getGifts() {
        return gifts;
    }

    public int getNum() {
        return num;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageId() {
        return packageId;
    }


    public ArrayList<OrderProduct> getPackages() {
        return packages;
    }

    public float getPrice() {
        return price;
    }

    public ImageList getProofs() {
        return proofs;
    }

    public String getReceiptQty() {
        return receiptQty;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public boolean isPackageitem() {
        return isPackageitem;
    }

    public void setAfs_money(String afs_money) {
        this.afs_money = afs_money;
    }

    public void setAfs_order_id(String afs_order_id) {
        this.afs_order_id = afs_order_id;
    }

    public void setAfs_type(String afs_type) {
        this.afs_type = afs_type;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public void setGifts(ArrayList<Gift> gifts) {
        this.gifts = gifts;
    }

    public void setImageList(ImageList imageList) {
        this.imageList = imageList;
    }

    public void setIs_afs(int is_afs) {
        this.is_afs = is_afs;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackage(boolean aPackage) {
        isPackage = aPackage;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageitem(boolean packageitem) {
        isPackageitem = packageitem;
    }

    public void setPackages(ArrayList<OrderProduct> packages) {
        this.packages = packages;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setProofs(ImageList proofs) {
        this.proofs = proofs;
    }

    public void setReceiptQty(String receiptQty) {
        this.receiptQty = receiptQty;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public int getQtyNumber() {
        // qty must not be null, because matches runs outside the try. The regex accepts only one
        // or more ASCII digits. "12" gives 12, while "12.5", "-3" and "" give -1. "99999999999"
        // passes the regex, but parseInt overflows and throws, which is caught and printed, so the
        // result is -1. The result is therefore -1 or a non-negative int.
        int number = -1;
        if (qty.matches("[0-9]+")) {
            try {
                number = Integer.parseInt(qty);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    public double getQtyNumberWeight() {
        // Unlike getQtyNumber, there is no pre-check. A null qty throws NullPointerException
        // inside the try, which is caught, giving -1. Double.parseDouble trims spaces and accepts
        // signs and exponents, so "2.5" gives 2.5, "1e3" gives 1000.0 and "-1" gives -1.0, which
        // cannot be told apart from a failure.
        double number = -1;
        try {
            number = Double.parseDouble(qty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    public int getReceiptQtyNumber() {
        // Same rules as getQtyNumber, applied to receiptQty. It must be non-null, and it gives -1
        // unless the text is digits that fit in an int.
        int number = -1;
        if (receiptQty.matches("[0-9]+")) {
            try {
                number = Integer.parseInt(receiptQty);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    public double getReceiptQtyNumberWeight() {
        double number = -1;
        try {
            number = Double.parseDouble(receiptQty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    public boolean isWeight() {
        return isWeight;
    }

    public void setWeight(boolean weight) {
        isWeight = weight;
    }

    public String getPackage_price() {
        return package_price;
    }

    public void setPackage_price(String package_price) {
        this.package_price = package_price;
    }

    public String getEditQty() {
        return editQty;
    }

    public int getEditQtyNumber() {
        // The null check comes before matches, so a missing editQty gives -1 without an exception.
        // Otherwise the rules match getQtyNumber.
        int number = -1;
        if (editQty != null && editQty.matches("[0-9]+")) {
            try {
                number = Integer.parseInt(editQty);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    public double getEditQtyNumberWeight() {
        // Same parsing as getQtyNumberWeight on editQty. A null, empty or non-numeric value is
        // caught and gives -1.
        double number = -1;
        try {
            number = Double.parseDouble(editQty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    public void setEditQty(String editQty) {
        this.editQty = editQty;
    }

    @Override
    public String toString() {
        return "OrderProduct{" +
                "orderId='" + orderId + '\'' +
                ", skuId='" + skuId + '\'' +
                ", skuName='" + skuName + '\'' +
                ", qty='" + qty + '\'' +
                ", price=" + price +
                ", imageList=" + imageList +
                ", receiptQty='" + receiptQty + '\'' +
                ", gifts=" + gifts +
                ", packageId='" + packageId + '\'' +
                ", isPackageitem=" + isPackageitem +
                ", isPackage=" + isPackage +
                ", packages=" + packages +
                ", num=" + num +
                ", isWeight=" + isWeight +
                '}';
    }
}
