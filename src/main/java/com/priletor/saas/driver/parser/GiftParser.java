/*
 * Turns one give_list entry into a Gift bean, with its nested promo detail, free SKU info and tag.
 * parseGift reads the flat fields, then hands promo_detail to PromoDetailParser, which hands
 * give_sku_info to GiveSkuInfoParser and tag to TagBeanParser. Each nested parser is private and
 * is created fresh for each call, and every level returns null for a null input object.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.Gift;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftParser extends ResponseParser {
	
    /**
     * Parses the free SKU description; its images come from an img_list array inside the same
     * object.
     */
    private static class GiveSkuInfoParser extends ResponseParser {
        private GiveSkuInfoParser() { }

        public Gift.PromoDetail.GiveSkuInfo parseGiveSkuInfo (JSONObject giveSkuObject) throws JSONException {
            Gift.PromoDetail.GiveSkuInfo  giveSkuInfo = null;
            if (giveSkuObject != null) {
                giveSkuInfo = new Gift.PromoDetail.GiveSkuInfo();
                giveSkuInfo.setBarcode(optString(giveSkuObject, "barcode"));
                giveSkuInfo.setId(optString(giveSkuObject, "id"));
                // The whole giveSkuObject is passed because ImageListParser looks up img_list
                // itself; if that array is absent or empty the image list is null.
                giveSkuInfo.setImg_list(new ImageListParser().parseImageList(giveSkuObject));
                giveSkuInfo.setName(optString(giveSkuObject, "name"));
                giveSkuInfo.setPrice(optString(giveSkuObject, "price"));
            }
            return giveSkuInfo;
        }

        @Override
        public BaseBean parse(Object jsonObject) throws JSONException {
            JSONObject dataObject = (JSONObject) jsonObject;
            return parseGiveSkuInfo(dataObject);
        }
    }

    /**
     * Builds Gift.PromoDetail from the quantities and SKU id, and adds the nested give_sku_info
     * and tag objects only when their keys exist.
     */
    private static class PromoDetailParser extends ResponseParser {
        private PromoDetailParser() { }

        public Gift.PromoDetail parsePromoDetail (JSONObject promoDetailObject) throws JSONException {
            Gift.PromoDetail promoDetail = null;
            if (promoDetailObject != null) {
                promoDetail = new Gift.PromoDetail();

                promoDetail.setBuy_qty(optInt(promoDetailObject, "buy_qty"));
                promoDetail.setGive_qty(optInt(promoDetailObject, "give_qty"));
                promoDetail.setGive_sku_id(optString(promoDetailObject, "give_sku_id"));

                // has() only checks that the key exists, so a present value that is not a JSON
                // object makes getJSONObject throw JSONException, which propagates out of
                // parseGift.
                if (promoDetailObject.has("give_sku_info")) {
                    promoDetail.setGive_sku_info(new GiveSkuInfoParser().parseGiveSkuInfo(promoDetailObject.getJSONObject("give_sku_info")));
                }
                if (promoDetailObject.has("tag")) {
                    promoDetail.setTag(new TagBeanParser().parseTag(promoDetailObject.getJSONObject("tag")));
                }

            }
            return promoDetail;
        }

        @Override
        public BaseBean parse(Object jsonObject) throws JSONException {
            JSONObject promoDetailObject = (JSONObject) jsonObject;
            return parsePromoDetail(promoDetailObject);
        }
    }

    private static class TagBeanParser extends ResponseParser {

        private TagBeanParser() { }

        public Gift.PromoDetail.TagBean parseTag(JSONObject tagObject) throws JSONException {
            Gift.PromoDetail.TagBean tagBean = null;
            if (tagObject != null) {
                tagBean = new Gift.PromoDetail.TagBean();
                tagBean.setName(optString(tagObject, "name"));
                tagBean.setBgcolor(optString(tagObject, "bgcolor"));
                tagBean.setType(optInt(tagObject, "type"));
            }

            return tagBean;
        }

        @Override
        public BaseBean parse(Object jsonObject) throws JSONException {
            JSONObject dataObject = (JSONObject) jsonObject;
            return parseTag(dataObject);
        }
    }

	public Gift parseGift (JSONObject jsonObject) throws JSONException {
		Gift gift = null;
		if (jsonObject != null) {
			gift = new Gift();
			// begin_at and end_at are read as longs and shipp_give_qty as a float, while
			// real_give_qty and origin_give_qty stay strings as sent.
			gift.setBegin_at(optLong(jsonObject, "begin_at"));
			gift.setEnd_at(optLong(jsonObject, "end_at"));
			gift.setInventory_num(optInt(jsonObject, "inventory_num"));
			gift.setPromo_type(optInt(jsonObject, "promo_type"));
			gift.setReal_give_qty(optString(jsonObject, "real_give_qty"));
			gift.setShipp_give_qty(optFloat(jsonObject, "shipp_give_qty"));
			gift.setOrigin_give_qty(optString(jsonObject, "origin_give_qty"));

			// Without promo_detail, setPromo_detail is never called; with it, the value must be an
			// object or JSONException propagates to the caller.
			if (jsonObject.has("promo_detail")) {
				gift.setPromo_detail(new PromoDetailParser().parsePromoDetail(jsonObject.getJSONObject("promo_detail")));
			}

		}
		return gift;
	}

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseGift((JSONObject) jsonObject);
    }

}
