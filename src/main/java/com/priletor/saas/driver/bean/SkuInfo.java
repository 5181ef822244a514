/*
 * Holds product sku attributes as strings, plus an ImageList. The strings cover category levels,
 * shelf life, packaging, dimensions, origin, spec, tax type, storage temperature and bar code.
 * Nearly every member is a plain getter or setter. The one with logic is getDefaultImage: it takes
 * the first image in the list and asks it for a URL of the requested Image.Size. Numeric-looking
 * fields such as salesLength, specNum and supplyPkgCount are stored as text, so callers must parse
 * them. Fields are package-private, so classes in this package can read them without the
 * accessors.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class SkuInfo implements BaseBean {

    /**
     * The category levels topCat, secondCat and thirdCat are separate strings alongside
     * categoryId; nothing here checks that they agree.
     */
    String secondCat;
    String shelfLife;
    String packDesc;
    String productTime;
    String grade;
    String supplyPkgUnit;
    String supplyPkgCount;
    String categoryId;
    String brand;
    /**
     * salesLength, salesHeight and salesWidth are strings with no unit field of their own.
     */
    String salesLength;
    String productCountry;
    String skuSpec;
    String taxType;
    String salesHeight;
    String topCat;
    String saleUnit;
    String venderPlace;
    /**
     * Null until setSkuId. No equals or hashCode uses it, so two SkuInfo objects with the same id
     * are still distinct to collections.
     */
    String skuId;
    String specNum;
    String storeTemperature;
    String name;
    String salesWidth;
    String thirdCat;
    String barCode;
    String specUnit;
    /**
     * Null until setImages; getDefaultImage treats both null and an empty list as having no image.
     */
    ImageList images;

    public SkuInfo() {
        // Never runs; only references Hack.
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String s) {

    }

    public String getBarCode() {
        return barCode;
    }

    public String getBrand() {
        return brand;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Only element 0 is used, so the order of images in the list decides the default. With images
     * null or of size 0 it returns null. Otherwise, how the URL is chosen for the given size is
     * left to that Image's getImageUrl.
     */
    public String getDefaultImage(Image.Size size) {
        // The null check must come first, because && stops before images.size() is called on a
        // null list.
        if (images != null && images.size() > 0) {
            return images.get(0).getImageUrl(size);
        } else {
            // Callers must handle null here, for example before loading the URL.
            return null;
        }
    }

    public String getGrade() {
        return grade;
    }

    /**
     * Returns the stored list itself, so changing it alters what getDefaultImage returns.
     */
    public ImageList getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getPackDesc() {
        return packDesc;
    }

    public String getProductCountry() {
        return productCountry;
    }

    public String getProductTime() {
        return productTime;
    }

    public String getSaleUnit() {
        return saleUnit;
    }

    public String getSalesHeight() {
        return salesHeight;
    }

    public String getSalesLength() {
        return salesLength;
    }

    public String getSalesWidth() {
        return salesWidth;
    }

    public String getSecondCat() {
        return secondCat;
    }

    public String getShelfLife() {
        return shelfLife;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuSpec() {
        return skuSpec;
    }

    public String getSpecNum() {
        return specNum;
    }

    public String getSpecUnit() {
        return specUnit;
    }

    public String getStoreTemperature() {
        return storeTemperature;
    }

    public String getSupplyPkgCount() {
        return supplyPkgCount;
    }

    public String getSupplyPkgUnit() {
        return supplyPkgUnit;
    }

    public String getTaxType() {
        return taxType;
    }

    public String getThirdCat() {
        return thirdCat;
    }

    public String getTopCat() {
        return topCat;
    }

    public String getVenderPlace() {
        return venderPlace;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setImages(ImageList images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackDesc(String packDesc) {
        this.packDesc = packDesc;
    }

    public void setProductCountry(String productCountry) {
        this.productCountry = productCountry;
    }

    public void setProductTime(String productTime) {
        this.productTime = productTime;
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    public void setSalesHeight(String salesHeight) {
        this.salesHeight = salesHeight;
    }

    public void setSalesLength(String salesLength) {
        this.salesLength = salesLength;
    }

    public void setSalesWidth(String salesWidth) {
        this.salesWidth = salesWidth;
    }

    public void setSecondCat(String secondCat) {
        this.secondCat = secondCat;
    }

    public void setShelfLife(String shelfLife) {
        this.shelfLife = shelfLife;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setSkuSpec(String skuSpec) {
        this.skuSpec = skuSpec;
    }

    public void setSpecNum(String specNum) {
        this.specNum = specNum;
    }

    public void setSpecUnit(String specUnit) {
        this.specUnit = specUnit;
    }

    public void setStoreTemperature(String storeTemperature) {
        this.storeTemperature = storeTemperature;
    }

    public void setSupplyPkgCount(String supplyPkgCount) {
        this.supplyPkgCount = supplyPkgCount;
    }

    public void setSupplyPkgUnit(String supplyPkgUnit) {
        this.supplyPkgUnit = supplyPkgUnit;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public void setThirdCat(String thirdCat) {
        this.thirdCat = thirdCat;
    }

    public void setTopCat(String topCat) {
        this.topCat = topCat;
    }

    public void setVenderPlace(String venderPlace) {
        this.venderPlace = venderPlace;
    }
}
