/*
 * Maps a gift promotion record: the promotion type, its time window, inventory, three give
 * quantities, and a nested PromoDetail that holds the buy and give counts, the given SKU's details
 * and a tag. The nested classes are static and each implements BaseBean, so GiveSkuInfo and
 * TagBean can be used without a Gift. Nothing here checks or derives values, and the quantities
 * are stored with mixed types, so comparing them takes parsing.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class Gift implements BaseBean {
    /**
     * promo_detail : {"buy_qty":"1","give_qty":"1","give_sku_info":{"id":"602687492","name":"康师傅老坛酸菜牛肉面 125g*1袋","barcode":"6920152415195","price":"4.500000","sale_unit":"袋","img_list":[]},"give_sku_id":"602687492","tag":{"name":"赠品","type":"1","bgcolor":"red"}}
     * promo_type : 31
     * begin_at : 1465986000
     * end_at : 1466035200
     * inventory_num : 9682
     * origin_give_qty : 1
     * shipp_give_qty : 1
     * real_give_qty : 1
     */

    private PromoDetail promo_detail;

    public PromoDetail getPromo_detail() {
        return promo_detail;
    }

    public void setPromo_detail(PromoDetail promo_detail) {
        this.promo_detail = promo_detail;
    }

    /**
     * Stored as an int; the code gives no meaning to any particular value.
     */
    private int promo_type;
    /**
     * begin_at and end_at are longs, and nothing checks that begin_at comes before end_at.
     */
    private long begin_at;
    private long end_at;
    private int inventory_num;
    /**
     * origin_give_qty and real_give_qty are Strings while shipp_give_qty is a float, though the
     * sample shows all three as 1; parse the two strings before comparing them.
     */
    private String origin_give_qty;
    /**
     * As a float it can hold a fractional quantity, and it is 0.0 until set.
     */
    private float shipp_give_qty;
    private String real_give_qty;

    /**
     * The sample quotes buy_qty and give_qty as "1" but the fields are ints, so the deserializer
     * must turn numeric text into numbers.
     */
    public static class PromoDetail implements BaseBean {
        /**
         * buy_qty : 1
         * give_qty : 1
         * give_sku_info : {"id":"602687492","name":"康师傅老坛酸菜牛肉面 125g*1袋","barcode":"6920152415195","price":"4.500000","sale_unit":"袋","img_list":[]}
         * give_sku_id : 602687492
         * tag : {"name":"赠品","type":"1","bgcolor":"red"}
         */

        private int buy_qty;
        /**
         * Both give_qty and buy_qty are 0 until set.
         */
        private int give_qty;
        private GiveSkuInfo give_sku_info;
        /**
         * In the sample this equals give_sku_info.id, but the two are stored separately and
         * nothing here keeps them equal.
         */
        private String give_sku_id;
        private TagBean tag;

        public int getBuy_qty() {
            return buy_qty;
        }

        public void setBuy_qty(int buy_qty) {
            this.buy_qty = buy_qty;
        }

        public int getGive_qty() {
            return give_qty;
        }

        public void setGive_qty(int give_qty) {
            this.give_qty = give_qty;
        }

        public GiveSkuInfo getGive_sku_info() {
            return give_sku_info;
        }

        public void setGive_sku_info(GiveSkuInfo give_sku_info) {
            this.give_sku_info = give_sku_info;
        }

        public String getGive_sku_id() {
            return give_sku_id;
        }

        public void setGive_sku_id(String give_sku_id) {
            this.give_sku_id = give_sku_id;
        }

        public TagBean getTag() {
            return tag;
        }

        public void setTag(TagBean tag) {
            this.tag = tag;
        }

        /**
         * Every value except img_list is a String, kept as the text it arrived as.
         */
        public static class GiveSkuInfo implements BaseBean {
            /**
             * id : 602687492
             * name : 康师傅老坛酸菜牛肉面 125g*1袋
             * barcode : 6920152415195
             * price : 4.500000
             * sale_unit : 袋
             * img_list : []
             */

            private String id;
            private String name;
            private String barcode;
            /**
             * Text such as 4.500000, which must be parsed before any arithmetic.
             */
            private String price;
            private String sale_unit;
            /**
             * Typed as an ImageList, so each element is an Image and toArrayListString can turn
             * the list into URLs.
             */
            private ImageList img_list;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getBarcode() {
                return barcode;
            }

            public void setBarcode(String barcode) {
                this.barcode = barcode;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getSale_unit() {
                return sale_unit;
            }

            public void setSale_unit(String sale_unit) {
                this.sale_unit = sale_unit;
            }

            public ImageList getImg_list() {
                return img_list;
            }

            public void setImg_list(ImageList img_list) {
                this.img_list = img_list;
            }

            @Override
            public String getDataKey() {
                return null;
            }

            @Override
            public void setDataKey(String key) {

            }
        }

        /**
         * Holds a name, an int type and a bgcolor string; the sample quotes type as "1", so the
         * same numeric-text conversion applies.
         */
        public static class TagBean implements BaseBean {
            /**
             * name : 赠品
             * type : 1
             * bgcolor : red
             */

            private String name;
            private int type;
            /**
             * Kept as text such as red; nothing here converts it to a colour value.
             */
            private String bgcolor;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getBgcolor() {
                return bgcolor;
            }

            public void setBgcolor(String bgcolor) {
                this.bgcolor = bgcolor;
            }

            @Override
            public String getDataKey() {
                return null;
            }

            @Override
            public void setDataKey(String key) {

            }
        }

        /**
         * PromoDetail, like its nested classes, gives no data key.
         */
        @Override
        public String getDataKey() {
            return null;
        }

        @Override
        public void setDataKey(String key) {

        }
    }

    public int getPromo_type() {
        return promo_type;
    }

    public void setPromo_type(int promo_type) {
        this.promo_type = promo_type;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public int getInventory_num() {
        return inventory_num;
    }

    public void setInventory_num(int inventory_num) {
        this.inventory_num = inventory_num;
    }

    public String getOrigin_give_qty() {
        return origin_give_qty;
    }

    public void setOrigin_give_qty(String origin_give_qty) {
        this.origin_give_qty = origin_give_qty;
    }

    /**
     * Returns the float as stored, so a caller printing it sees 1.0 rather than 1.
     */
    public float getShipp_give_qty() {
        return shipp_give_qty;
    }

    public void setShipp_give_qty(float shipp_give_qty) {
        this.shipp_give_qty = shipp_give_qty;
    }

    public String getReal_give_qty() {
        return real_give_qty;
    }

    public void setReal_give_qty(String real_give_qty) {
        this.real_give_qty = real_give_qty;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
