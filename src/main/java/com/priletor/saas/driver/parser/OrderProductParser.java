/*
 * Parses one product line of an order into an OrderProduct, including after-sale fields, package
 * contents and gifts. Simple fields are copied first, and optional keys are guarded with has(), so
 * absent keys leave the bean unchanged. For a package, each package_list entry is parsed by a
 * recursive call to parseOrderProduct and given its num and package_price from the detail_list
 * object keyed by SKU id. Each give_list entry is parsed by GiftParser.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.priletor.saas.driver.bean.Gift;
import com.priletor.saas.driver.bean.OrderProduct;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderProductParser extends ResponseParser {

    public OrderProduct parseOrderProduct (JSONObject jsonObject) throws JSONException {
        OrderProduct orderProduct = null;
        if (jsonObject != null) {
            orderProduct = new OrderProduct();
            orderProduct.setOrderId(optString(jsonObject, "order_id"));
            orderProduct.setSkuId(optString(jsonObject, "sku_id"));
            orderProduct.setSkuName(optString(jsonObject, "sku_name"));
            orderProduct.setQty(optString(jsonObject, "qty"));
            orderProduct.setPrice(optFloat(jsonObject, "price"));

            // ImageListParser receives the product object itself and reads its img_list; a missing
            // or empty array leaves the image list null.
            orderProduct.setImageList(new ImageListParser().parseImageList(jsonObject));
            orderProduct.setReceiptQty(optString(jsonObject, "receipt_qty"));// 签收数量
            
            //破损签收图片
            if (jsonObject.has("afs_img")) {
                // Proof images are parsed by ImageListParser2 only when afs_img is present, and
                // the whole product object is passed in.
                orderProduct.setProofs(new ImageListParser2().parseImageList(jsonObject));
            }
            
            // 破损签收类型(有破损签收图片字段,才有破损签收类型,否则为null)
            if (jsonObject.has("afs_type")) {
                orderProduct.setAfs_type(optString(jsonObject, "afs_type"));
            }
            
            // is_afs 是否可以破损签收 0 不能, 1 能
            if (jsonObject.has("is_afs")) {
                orderProduct.setIs_afs(optInt(jsonObject, "is_afs"));
            }
            
            // afs_order_id 破损验货单Id
            if (jsonObject.has("afs_order_id")) {
                orderProduct.setAfs_order_id(optString(jsonObject, "afs_order_id"));
            }
            
            //是否是组合套装
            if (jsonObject.has("is_package")) {
                orderProduct.setPackage(optBoolean(jsonObject,"is_package"));
            }

            //组合商品id，即包ID
            if (jsonObject.has("package_id")) {
                orderProduct.setPackageId(optString(jsonObject, "package_id"));
            }

            if (jsonObject.has("detail_id")){
                orderProduct.setDetail_id(optString(jsonObject, "detail_id"));
            }
            
            //是否是组合商品里面的item（单品）
            if (jsonObject.has("is_package_item")) {
                orderProduct.setPackageitem(optBoolean(jsonObject,"is_package_item"));
            }

            if (jsonObject.has("is_weighing_goods")) {
                // is_weighing_goods is an int flag: 1 marks a weighed product, and any other
                // value, such as 0 or 2, gives false.
                orderProduct.setWeight(optInt(jsonObject, "is_weighing_goods") == 1);
            }

            //如果当前商品是组合商品
            JSONArray packageArr = null;
            //如果是，这里有一个包含的商品id的列表
            if (jsonObject.has("package_list") && !TextUtils.isEmpty(jsonObject.getString("package_list"))){
                try {
                    packageArr = jsonObject.getJSONArray("package_list");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            //以商品id作为key,包含里面单品的数量与价格
            JSONObject packageitemObj = null;
            if(jsonObject.has("detail_list")){
                // Here detail_list is read as an object keyed by SKU id, not an array;
                // getJSONObject throws JSONException if it is anything else.
                packageitemObj = jsonObject.getJSONObject("detail_list");
            }

            if ((packageArr != null) && (packageArr.length() > 0)){
                ArrayList<OrderProduct> pkgList = new ArrayList<>();
		        int len = packageArr.length();
                //解析每一个商品，放进包集合
                for (int i=0;i<len;i++){
                    JSONObject jsonobj = packageArr.getJSONObject(i);
                    // Each package item is parsed by this same method, so it may carry its own
                    // packages or gifts. For example, package_list [{"sku_id":"7"}] with
                    // detail_list {"7":{"num":2,"package_price":"3.5"}} gives one item with num 2
                    // and package_price "3.5".
                    OrderProduct product = parseOrderProduct(jsonobj);
                    String pid = product.getSkuId();
                    if (packageitemObj != null){
                        product.setNum(packageitemObj.getJSONObject(pid).optInt("num"));
                        product.setPackage_price(packageitemObj.getJSONObject(pid).optString("package_price"));
                    }
                    pkgList.add(product);
                }
                orderProduct.setPackages(pkgList);
            }

            JSONArray giveListJsonArray = null;
            if (jsonObject.has("give_list") && !TextUtils.isEmpty(jsonObject.getString("give_list"))) {
                try {
                    giveListJsonArray = jsonObject.getJSONArray("give_list");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // 如果存在赠品信息
            if (giveListJsonArray != null && giveListJsonArray.length() > 0) {
                GiftParser giftParser = new GiftParser();

                ArrayList<Gift> gifts = new ArrayList<>();

                int len = giveListJsonArray.length();
                for(int i=0;i<len;i++){
                    JSONObject jsonobj = giveListJsonArray.getJSONObject(i);
                    Gift gift = giftParser.parseGift(jsonobj);
                    gifts.add(gift);
                }

                orderProduct.setGifts(gifts);
            }
        }
        return orderProduct;
    }

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseOrderProduct((JSONObject) jsonObject);
    }

}
