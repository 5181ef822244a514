package com.priletor.saas.driver.api;

import com.fenvetia.http.model.HttpResponse;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.bean.OrderPage;
import com.priletor.saas.driver.bean.OrderProduct;
import com.priletor.saas.driver.bean.OrderProductList;
import com.priletor.saas.driver.bean.User;
import com.priletor.saas.driver.bean.WaybillList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ApiClient's calls as the app makes them, against the stand-in backend's seed: login, the waybill
 * list, an order's detail and the money of a changed receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends StandInTest {

    @Test
    public void loginWithRightPasswordKeepsUidAndToken() {
        HttpResponse<User> response = ApiClient.login(PHONE, PASSWORD);

        assertEquals(HttpResponse.SUCCESS, response.getCode());
        assertTrue(BaseApplication.getInstance().isLogin());
        assertEquals("10001", BaseApplication.getInstance().getUid());
        assertEquals("tk-10001-standin", BaseApplication.getInstance().getToken());
    }

    @Test
    public void loginWithWrongPasswordGivesServerErrorAndNoUser() {
        HttpResponse<User> response = ApiClient.login(PHONE, "654321");

        assertEquals(HttpResponse.SERVER_ERROR, response.getCode());
        assertEquals(1, response.getErrorCode());
        assertEquals("密码错误", response.getMessage());
        assertFalse(BaseApplication.getInstance().isLogin());
    }

    @Test
    public void waybillListPagesByOffsetAndCount() {
        login();

        HttpResponse<WaybillList> first = ApiClient.getWaybillList("0", "1");
        HttpResponse<WaybillList> second = ApiClient.getWaybillList("1", "1");
        HttpResponse<WaybillList> past = ApiClient.getWaybillList("2", "1");

        assertEquals(1, first.getData().size());
        assertEquals("900001", first.getData().get(0).getWaybillNo());
        assertEquals(2, first.getData().getTotal());
        assertEquals(1, second.getData().size());
        assertEquals("900002", second.getData().get(0).getWaybillNo());
        assertEquals(2, second.getData().getTotal());
        assertEquals(HttpResponse.SUCCESS, past.getCode());
        assertNull(past.getData());
    }

    @Test
    public void orderInfoHasItsProductsAndMoney() {
        login();

        HttpResponse<OrderPage> response = ApiClient.getOrderInfo("S10001");

        OrderPage page = response.getData();
        assertEquals("S10001", page.getOrderInfo().getShippingOrderId());
        assertEquals("O20001", page.getOrderInfo().getOrderId());
        // 2 x 52.00 + 3 x 39.90 + 2.5 x 9.60 (weighed)
        assertEquals(247.7f, page.getOrderInfo().getMoney(), 0.001f);
        assertEquals(5f, page.getFreight(), 0.001f);
        OrderProductList products = page.getShipOrderProductList();
        assertEquals(Arrays.asList("1001", "1002", "1003"), skuIds(products));
        assertEquals("2.5", products.get(2).getQty());
        assertEquals(1, products.get(1).getGifts().size());
    }

    @Test
    public void changedQuantityRecomputesMoney() {
        login();

        // One case of cola (52.00) of the two is taken back.
        HttpResponse<OrderPage> response = ApiClient.getShippingReturnInfo("S10001",
                "[{\"sku_id\":\"1001\",\"qty\":\"1\"}]", "[]");

        OrderPage page = response.getData();
        assertEquals(195.7f, page.getOrderInfo().getMoney(), 0.001f);
        assertEquals(195.7f, page.getReceiptOrderProductList().getMoney(), 0.001f);
        assertEquals(Arrays.asList("1001"), skuIds(page.getReturnOrderProductList()));
        assertEquals(52f, page.getReturnOrderProductList().getMoney(), 0.001f);
    }

    private static List<String> skuIds(OrderProductList products) {
        List<String> ids = new ArrayList<>();
        for (OrderProduct product : products) {
            ids.add(product.getSkuId());
        }
        return ids;
    }
}
