/*
 * Builds and sends HTTP requests to the driver server, one static method per endpoint. Each method
 * joins baseUrl with a fixed path and wraps its own arguments as key-value pairs. It pairs them
 * with the shared device parameters from buildCommonParams and with a parser that turns the reply
 * into a typed bean inside an HttpResponse. Every method returns through execute, which adds a
 * seconds timestamp from ServerTimeOffset just before HttpRequester sends the request. The shared
 * state is baseUrl, read once at class load; a lazily filled cache of device parameters; and
 * sessionKey, which most requests carry.
 */
package com.priletor.saas.driver.api;

import android.content.Context;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.DeviceUtil;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.bean.Achievement;
import com.priletor.saas.driver.bean.AfsDetailResult;
import com.priletor.saas.driver.bean.AfsListResult;
import com.priletor.saas.driver.bean.BarcodePayInfo;
import com.priletor.saas.driver.bean.CombineOrderPage;
import com.priletor.saas.driver.bean.CombineReceiptParam;
import com.priletor.saas.driver.bean.CombineReceiptbean;
import com.priletor.saas.driver.bean.CombineShopOrderList;
import com.priletor.saas.driver.bean.LakalaPayInfo;
import com.priletor.saas.driver.bean.MoneyInfo;
import com.priletor.saas.driver.bean.OrderListPage;
import com.priletor.saas.driver.bean.OrderPage;
import com.priletor.saas.driver.bean.PatchInfo;
import com.priletor.saas.driver.bean.RecordSign;
import com.priletor.saas.driver.bean.RecycleMoneyList;
import com.priletor.saas.driver.bean.RecyclePage;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.bean.ScanWaybill;
import com.priletor.saas.driver.bean.ScheduleInfo;
import com.priletor.saas.driver.bean.ShopOrderList;
import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.bean.Upgrade;
import com.priletor.saas.driver.bean.User;
import com.priletor.saas.driver.bean.WaveCollectBean;
import com.priletor.saas.driver.bean.WaveListBean;
import com.priletor.saas.driver.bean.WavePage;
import com.priletor.saas.driver.bean.WaybillList;
import com.priletor.saas.driver.parser.AchievementParser;
import com.priletor.saas.driver.parser.AfsDetailParser;
import com.priletor.saas.driver.parser.AfsListParser;
import com.priletor.saas.driver.parser.BarcodePayInfoParser;
import com.priletor.saas.driver.parser.CombineOrderPageParser;
import com.priletor.saas.driver.parser.CombineReceiptParser;
import com.priletor.saas.driver.parser.CombineShopOrderListParser;
import com.priletor.saas.driver.parser.LakalaPayInfoParser;
import com.priletor.saas.driver.parser.MoneyInfoParser;
import com.priletor.saas.driver.parser.OrderListPageParser;
import com.priletor.saas.driver.parser.OrderPageParser;
import com.priletor.saas.driver.parser.PatchParser;
import com.priletor.saas.driver.parser.RecordSignParser;
import com.priletor.saas.driver.parser.RecycleMoneyListParser;
import com.priletor.saas.driver.parser.RecyclePageParser;
import com.priletor.saas.driver.parser.ResponseStateParser;
import com.priletor.saas.driver.parser.ScanWaybillParser;
import com.priletor.saas.driver.parser.ScheduleInfoParser;
import com.priletor.saas.driver.parser.ShopOrderListParser;
import com.priletor.saas.driver.parser.TacticParser;
import com.priletor.saas.driver.parser.UpgradeParser;
import com.priletor.saas.driver.parser.UserParser;
import com.priletor.saas.driver.parser.WaveCollectBeanParser;
import com.priletor.saas.driver.parser.WaveListBeanParser;
import com.priletor.saas.driver.parser.WavePageParser;
import com.priletor.saas.driver.parser.WaybillListParser;
import com.priletor.saas.driver.pay.PayInfo;
import com.priletor.saas.driver.pay.PayInfoParser;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.ConfigProvider;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.http.hook.BaseKeyValue;
import com.fenvetia.http.model.DefaultKeyValue;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.parser.BaseParser;
import com.fenvetia.http.request.HttpRequester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no instance state, so callers use only static members. Each request method returns only
 * once HttpRequester.request has returned the parsed response.
 */
public class ApiClient {

    /**
     * Prefix for every endpoint. Each method appends a path with no leading slash, so the value
     * must end at a path boundary: a base ending in '/' plus 'order/route/end' gives a well-formed
     * URL. It is public and not final, so reassigning it redirects all later calls. In this class
     * only initBaseUrl sets it.
     */
    public static String baseUrl;
    /**
     * Cache of the eight app and device parameters sent with each request. It stays null until the
     * first buildCommonParams call and is never rebuilt after that. Values such as the saved
     * device id or IMEI are therefore the ones read on first use.
     */
    private static List<BaseKeyValue> commonParams;
    /**
     * Passed as the last SignedRequest argument by most methods. It starts null and nothing in
     * this class assigns it, so any other value is set from outside. addTape and getSign pass null
     * in its place whatever this holds.
     */
    public static String sessionKey = null;

    static {
        // Runs once when the class loads, so ConfigProvider.getApiBaseUrl is read at that moment
        // and not again.
        initBaseUrl();
        // Leaves the cache empty so the device values are read from BaseApplication on the first
        // request rather than during class loading.
        commonParams = null;
        // Never executed; only references Hack.class.
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Returns a new list for each request: the cached eight common entries followed by uid and
     * token, ten entries in all. It fills the cache first if this is the first call since the
     * class loaded.
     */
    private static List<BaseKeyValue> buildCommonParams() {
        // Only the first call gets here; once the cache is set, later calls go straight to copying
        // it.
        if (commonParams == null) {
            addCommonParams(BaseApplication.getInstance());
        }
        // Copying keeps the shared cache at its eight entries. Adding uid and token to the cache
        // itself would make it grow by two entries on every request.
        List<BaseKeyValue> keyValues = new ArrayList<>();
        keyValues.addAll(commonParams);
        // uid and token are read from BaseApplication on every call rather than cached. A change
        // after login or logout therefore shows in the next request without rebuilding the cache.
        keyValues.add(new DefaultKeyValue("uid", BaseApplication.getInstance().getUid()));
        keyValues.add(new DefaultKeyValue("token", BaseApplication.getInstance().getToken()));
        return keyValues;
    }

    /**
     * Gathers the version name, pcode, platform, saved device id, IMEI, brand, device name and OS
     * version. The context is used only for the version name; the other values come from static
     * helpers or BaseApplication.getInstance(), whatever context is passed.
     */
    private static void addCommonParams(Context context) {
        initCommonParams(
                new DefaultKeyValue("version", ActivityUtil.getVersionName(context)),
                new DefaultKeyValue("pcode", ConfigProvider.getPCode()),
                new DefaultKeyValue("platform", ActivityUtil.getPlatform()),
                new DefaultKeyValue("device-id", BaseApplication.getInstance().getSavedDeviceId()),
                new DefaultKeyValue("imei", BaseApplication.getInstance().getImei()),
                new DefaultKeyValue("brand", DeviceUtil.getBrand()),
                new DefaultKeyValue("device-name", DeviceUtil.getDeviceName()),
                new DefaultKeyValue("os-version", DeviceUtil.getOsVersion()));
    }

    /**
     * Sets the cache only while it is still null, so a second call keeps the first values and
     * ignores its arguments. The varargs are copied into a new list in argument order.
     */
    private static void initCommonParams(BaseKeyValue... commonParam) {
        // This guard, together with the one in buildCommonParams, is what keeps the device values
        // fixed after the first request.
        if (commonParams == null) {
            commonParams = new ArrayList<>();
            Collections.addAll(commonParams, commonParam);
        }
    }

    /**
     * Wraps a method's own parameters in a new mutable list and keeps argument order. Because each
     * call makes its own list, two requests built here never share a parameter list.
     */
    private static List<BaseKeyValue> toParamList(BaseKeyValue... commonParam) {
        ArrayList list = new ArrayList<BaseKeyValue>();
        // The array is null only when null itself is passed as the sole varargs argument. Calling
        // with no arguments gives an empty array instead, and both cases end as an empty list.
        if (commonParam != null) {
            Collections.addAll(list, commonParam);
        }
        return list;
    }

    /**
     * Called only from the static initializer. A later change in ConfigProvider is not seen unless
     * baseUrl is reassigned directly.
     */
    private static void initBaseUrl() {
        baseUrl = ConfigProvider.getApiBaseUrl();
    }

    /**
     * Common exit for every endpoint method: it adds the timestamp, then sends through a new
     * HttpRequester and returns its response. The type parameters tie the parser type PR to the
     * bean type B it produces, so the HttpResponse<B> returned matches the parser given to the
     * request. D is the parser's second type argument and is not used otherwise here.
     */
    public static <B extends BaseBean, D, PR extends BaseParser<B, D>> HttpResponse<B> execute(SignedRequest<PR> request) {
        // Whole seconds of server-adjusted time, added here rather than in each method, so every
        // request gets it in one place just before sending. Example: a server time of 12,345 ms
        // gives 12,345 / 1000 = 12 by integer division, sent as "12".
        request.addParam(new DefaultKeyValue("timestamp", String.valueOf(ServerTimeOffset.getServerTime() / 1000)));
        // A new HttpRequester is created for each call, so no requester object is reused between
        // requests.
        return new HttpRequester<B>().request(request);
    }

    //检查更新
    public static HttpResponse<Upgrade> checkUpgrade(int appType) {
        // Sends the app type as a decimal string under the key type through appType + "". For
        // example, appType 3 is sent as "3". The reply is parsed into an Upgrade.
        String actionUrl = baseUrl + "home/version/check";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("type", appType + ""));
        SignedRequest<UpgradeParser> request = new SignedRequest<>(actionUrl, buildCommonParams(),
                param, 2, new UpgradeParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> sendFindPasswordCode(String cellphone) {
        // Sends only the phone number under cellphone. The reply is parsed into a plain
        // ResponseState.
        String actionUrl = baseUrl + "captcha/sms/sendfindpass";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("cellphone", cellphone));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<User> resetPassword(String cellphone, String password, String verifyCode) {
        // Uses 1 as the fourth SignedRequest argument, as login does. The reply is parsed into a
        // User, the same bean login returns.
        String actionUrl = baseUrl + "account/driver/pwdreset";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("cellphone", cellphone),
                new DefaultKeyValue("password", password),
                new DefaultKeyValue("verify_code", verifyCode));
        SignedRequest<UserParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new UserParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<AfsListResult> getAfsList(String type, String agent_id, String route_id) {
        // Requests the afs list with route_id as the only method-specific key. The reply is parsed
        // by AfsListParser into an AfsListResult.
        String actionUrl = baseUrl + "order/afs/getlist";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("route_id", route_id));
        SignedRequest<AfsListParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new AfsListParser(), 0, sessionKey);
        return execute(request);
    }

    //获取售后详情
    public static HttpResponse<AfsDetailResult> getAfsInfo(String afs_order_id) {
        // Looks up one afs order by its id and parses the reply with AfsDetailParser.
        String actionUrl = baseUrl + "order/afs/getInfo";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("afs_order_id", afs_order_id));
        SignedRequest<AfsDetailParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new AfsDetailParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<MoneyInfo> calculateAfs(String afs_order_id, String arr_list) {
        // Sends the afs order id with arr_list, a string passed through unchanged, and parses the
        // reply into MoneyInfo. confirmAfs sends the same two keys to order/afs/confirm.
        String actionUrl = baseUrl + "order/afs/cal";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("afs_order_id", afs_order_id),
                new DefaultKeyValue("arr_list", arr_list));
        SignedRequest<MoneyInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new MoneyInfoParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ScheduleInfo> getDriverOrderList() {
        // Same path as getDriverOrdersByTime but with a null parameter list. Only the common
        // parameters and the timestamp from execute are sent.
        String actionUrl = baseUrl + "account/driver/order";
        SignedRequest<ScheduleInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), null, 2, new ScheduleInfoParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ScheduleInfo> getDriverOrdersByTime(int type, String begin_time) {
        // Same endpoint as getDriverOrderList with type and begin_time added. Unlike it, this
        // passes 1 rather than 2 as the fourth SignedRequest argument. begin_time is forwarded as
        // given, with no formatting here.
        String actionUrl = baseUrl + "account/driver/order";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("type", String.valueOf(type)),
                new DefaultKeyValue("begin_time", begin_time));
        SignedRequest<ScheduleInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ScheduleInfoParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<OrderListPage> getRouteOrderList(String pn, String rn, String route_id) {
        // Pages through shipping orders of one route, passing pn and rn as strings.
        // getShopOrderList calls the same path without route_id, with type "1" and with a
        // different parser.
        String actionUrl = baseUrl + "order/shipping/getlist";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("route_id", route_id),
                new DefaultKeyValue("pn", pn),
                new DefaultKeyValue("rn", rn));
        SignedRequest<OrderListPageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new OrderListPageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<OrderListPage> getReceiptOrderList(String pn, String rn, String route_id) {
        // Receipt-side counterpart of getRouteOrderList: the same three keys and the same
        // OrderListPageParser, on the order/receipt/getlist path.
        String actionUrl = baseUrl + "order/receipt/getlist";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("route_id", route_id),
                new DefaultKeyValue("pn", pn),
                new DefaultKeyValue("rn", rn));
        SignedRequest<OrderListPageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new OrderListPageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<OrderPage> getOrderInfo(String shipping_order_id) {
        // Fetches one shipping order into an OrderPage. getReceiptOrderInfo, doShippingReceipt and
        // getShippingReturnInfo parse into the same bean type.
        String actionUrl = baseUrl + "order/shipping/getinfo";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("shipping_order_id", shipping_order_id));
        SignedRequest<OrderPageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new OrderPageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<OrderPage> getReceiptOrderInfo(String shipping_order_id, String route_id) {
        // Like getOrderInfo but on the receipt path, and also scoped by route_id.
        String actionUrl = baseUrl + "order/receipt/getinfo";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("shipping_order_id", shipping_order_id),
                new DefaultKeyValue("route_id", route_id));
        SignedRequest<OrderPageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new OrderPageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ShopOrderList> getShopOrderList(String pn, String rn) {
        // Always sends the fixed type value "1" and no route_id. It uses the same
        // order/shipping/getlist path as getRouteOrderList, but the reply is parsed by
        // ShopOrderListParser into a ShopOrderList.
        String actionUrl = baseUrl + "order/shipping/getlist";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("pn", pn),
                new DefaultKeyValue("rn", rn),
                new DefaultKeyValue("type", "1"));
        SignedRequest<ShopOrderListParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ShopOrderListParser(), 0, sessionKey);
        return execute(request);
    }

    //订单回仓
    public static HttpResponse<ResponseState> doReturn(String shipping_order_id) {
        // Sends only the shipping order id and reads back a ResponseState.
        String actionUrl = baseUrl + "order/shipping/doreturn";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("shipping_order_id", shipping_order_id));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<CombineOrderPage> getCombineOrderInfo(String f_order_id, String order_id, String route_id) {
        // Fetches combined-order detail from the newshipping paths, keyed by f_order_id, order_id
        // and route_id together.
        String actionUrl = baseUrl + "order/newshipping/getinfo";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("f_order_id", f_order_id),
                new DefaultKeyValue("order_id", order_id),
                new DefaultKeyValue("route_id", route_id));
        SignedRequest<CombineOrderPageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new CombineOrderPageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<CombineOrderPage> getReturnInfo(CombineReceiptParam combineReceiptParam) {
        // Serializes the whole CombineReceiptParam through getJson into the single sku_list key. A
        // null argument throws NullPointerException before any request is built. doReceipt sends
        // the same JSON to order/newshipping/doreceipt.
        String actionUrl = baseUrl + "order/newshipping/getreturninfo";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("sku_list", combineReceiptParam.getJson()));
        SignedRequest<CombineOrderPageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new CombineOrderPageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<CombineShopOrderList> getCombineOrderList(String pn, String rn) {
        // newshipping counterpart of getShopOrderList, with the same pn, rn and fixed type "1",
        // parsed into a CombineShopOrderList.
        String actionUrl = baseUrl + "order/newshipping/getlist";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("pn", pn),
                new DefaultKeyValue("rn", rn),
                new DefaultKeyValue("type", "1"));
        SignedRequest<CombineShopOrderListParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new CombineShopOrderListParser(), 0, sessionKey);
        return execute(request);
    }

    //线路列表
    public static HttpResponse<WaveListBean> getRoutes() {
        // Takes no arguments and sends a null parameter list. The server receives only the common
        // parameters, uid, token and timestamp.
        String actionUrl = baseUrl + "order/route/getroutelist";
        SignedRequest<WaveListBeanParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), null, 2, new WaveListBeanParser(), 0, sessionKey);
        return execute(request);
    }

    //获取路单信息
    public static HttpResponse<WavePage> getRouteInfo() {
        // Also sends a null parameter list. No route id is passed, so nothing in this call selects
        // a particular route.
        String actionUrl = baseUrl + "order/route/getrouteinfo";
        SignedRequest<WavePageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), null, 2, new WavePageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> beginRoute() {
        // Sends no parameters, like getRouteInfo; endRoute, by contrast, sends a route_id.
        String actionUrl = baseUrl + "order/route/begin";
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), null, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<WaybillList> getWaybillList(String pn, String rn) {
        // Pages the list from order/route/getlist with pn and rn only, parsed into a WaybillList.
        String actionUrl = baseUrl + "order/route/getlist";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("pn", pn),
                new DefaultKeyValue("rn", rn));
        SignedRequest<WaybillListParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new WaybillListParser(), 0, sessionKey);
        return execute(request);
    }

    //发起交易
    public static HttpResponse<BarcodePayInfo> payQf(String orderId, String payType, String position, String skuList, String afsSkuList, String shippingOrderId) {
        // Each argument goes to its snake_case key; for example, afsSkuList is sent as
        // afs_sku_list and shippingOrderId as shipping_order_id. The reply is parsed into a
        // BarcodePayInfo. queryQfTrade and queryQfTradeByPos post to pay/qfpay/querytrade on the
        // same qfpay path group.
        String actionUrl = baseUrl + "pay/qfpay/pay";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("order_id", orderId),
                new DefaultKeyValue("position", position),
                new DefaultKeyValue("sku_list", skuList),
                new DefaultKeyValue("shipping_order_id", shippingOrderId),
                new DefaultKeyValue("afs_sku_list", afsSkuList),
                new DefaultKeyValue("pay_type", payType));
        SignedRequest<BarcodePayInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new BarcodePayInfoParser(), 0, sessionKey);
        return execute(request);

    }

    //发起交易
    public static HttpResponse<BarcodePayInfo> payNewQf(String payDetailId, String payType, String routeId, String position, String skuList, String fOrderId) {
        // Counterpart of payQf on the pay/newqfpay path. It adds f_order_id and route_id, drops
        // shipping_order_id and afs_sku_list, and parses the reply the same way.
        String actionUrl = baseUrl + "pay/newqfpay/pay";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("f_order_id", payDetailId),
                new DefaultKeyValue("route_id", routeId),
                new DefaultKeyValue("position", position),
                new DefaultKeyValue("order_id", fOrderId),
                new DefaultKeyValue("sku_list", skuList),
                new DefaultKeyValue("pay_type", payType));
        SignedRequest<BarcodePayInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new BarcodePayInfoParser(), 0, sessionKey);
        return execute(request);
    }

    //查询交易状态
    public static HttpResponse<ResponseState> queryQfTradeByPos(String payDetailId, String status, String payType, String money, String transactionId, String position) {
        // Same path and keys as queryQfTrade without afs_order_id. Every value, money included, is
        // sent as the string given, with no formatting here.
        String actionUrl = baseUrl + "pay/qfpay/querytrade";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("pay_detail_id", payDetailId),
                new DefaultKeyValue("transaction_id", transactionId),
                new DefaultKeyValue("status", status),
                new DefaultKeyValue("money", money),
                new DefaultKeyValue("position", position),
                new DefaultKeyValue("pay_type", payType));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    //查询交易状态
    public static HttpResponse<ResponseState> queryQfTrade(String payDetailId, String status, String payType, String money, String transactionId, String position, String afsOrderId) {
        // Seven keys: the six of queryQfTradeByPos plus afs_order_id, all posted to
        // pay/qfpay/querytrade.
        String actionUrl = baseUrl + "pay/qfpay/querytrade";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("pay_detail_id", payDetailId),
                new DefaultKeyValue("transaction_id", transactionId),
                new DefaultKeyValue("status", status),
                new DefaultKeyValue("money", money),
                new DefaultKeyValue("afs_order_id", afsOrderId),
                new DefaultKeyValue("position", position),
                new DefaultKeyValue("pay_type", payType));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    //查询交易状态
    public static HttpResponse<ResponseState> queryNewQfTrade(String payDetailId, String status, String payType, String money, String transactionId, String position) {
        // Same six keys as queryQfTradeByPos, sent to the pay/newqfpay path group that payNewQf
        // uses.
        String actionUrl = baseUrl + "pay/newqfpay/querytrade";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("pay_detail_id", payDetailId),
                new DefaultKeyValue("transaction_id", transactionId),
                new DefaultKeyValue("status", status),
                new DefaultKeyValue("money", money),
                new DefaultKeyValue("position", position),
                new DefaultKeyValue("pay_type", payType));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<User> login(String userName, String passWord) {
        // Username and password are sent as given alongside the common parameters. The parsed User
        // is only returned; this method stores nothing itself, not even sessionKey.
        String actionUrl = baseUrl + "account/driver/login";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("username", userName),
                new DefaultKeyValue("password", passWord));
        SignedRequest<UserParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new UserParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> addTape(String f_order_id, String route_id, int tape_id, long tape_begin, long tape_end, String tape, String ext) {
        // Passes null instead of sessionKey as the last SignedRequest argument, as getSign does.
        // The numeric arguments become decimal strings; for example, tape_begin 1500 is sent as
        // "1500".
        String actionUrl = baseUrl + "tape/tape/addtape";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("address_id", f_order_id),
                new DefaultKeyValue("route_id", route_id),
                new DefaultKeyValue("status", String.valueOf(tape_id)),
                new DefaultKeyValue("tape_begin", String.valueOf(tape_begin)),
                new DefaultKeyValue("tape_end", String.valueOf(tape_end)),
                new DefaultKeyValue("tape", tape),
                new DefaultKeyValue("ext", ext));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ResponseStateParser(), 0, null);
        return execute(request);
    }

    public static HttpResponse<ResponseState> reportError(String f_order_id, int error_type, String error_msg) {
        // error_type is sent as its decimal string under the key type. The reply is a plain
        // ResponseState.
        String actionUrl = baseUrl + "market/info/reporterror";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("address_id", f_order_id),
                new DefaultKeyValue("type", String.valueOf(error_type)),
                new DefaultKeyValue("order_id", error_msg));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<Tactic> getConfig() {
        // Fetch with no parameters; TacticParser turns the reply into a Tactic.
        String actionUrl = baseUrl + "common/conf/getconf";
        SignedRequest<TacticParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), null, 2, new TacticParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> uploadPosition(String position) {
        // Sends the position string unchanged under the key positions.
        String actionUrl = baseUrl + "my/position/upload";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("positions", position));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<CombineReceiptbean> doReceipt(CombineReceiptParam combineReceiptParam) {
        // Takes its sku_list JSON from the same getJson call as getReturnInfo and parses the reply
        // into a CombineReceiptbean. A null argument throws NullPointerException at getJson.
        String actionUrl = baseUrl + "order/newshipping/doreceipt";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("sku_list", combineReceiptParam.getJson()));
        SignedRequest<CombineReceiptParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new CombineReceiptParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> confirmReceipt(String orderId, int payType, String position, String addressId, String skuList) {
        // payType is an int here and becomes its decimal string; for example, 2 is sent as "2".
        // confirmPrepay instead takes its pay type already as a String.
        String actionUrl = baseUrl + "order/receipt/confirm";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("shipping_order_id", orderId),
                new DefaultKeyValue("pay_type", "" + payType),
                new DefaultKeyValue("position", position),
                new DefaultKeyValue("sku_list", skuList),
                new DefaultKeyValue("address_id", addressId));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> confirmNewReceipt(String fOrderId, String routeId, int payType, String position, String addressId, String skuList, String sub_order_id) {
        // newreceipt counterpart of confirmReceipt: f_order_id and route_id replace
        // shipping_order_id, and sub_order_id is sent under order_id.
        String actionUrl = baseUrl + "order/newreceipt/confirm";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("f_order_id", fOrderId),
                new DefaultKeyValue("route_id", routeId),
                new DefaultKeyValue("pay_type", "" + payType),
                new DefaultKeyValue("position", position),
                new DefaultKeyValue("sku_list", skuList),
                new DefaultKeyValue("order_id", sub_order_id),
                new DefaultKeyValue("address_id", addressId));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> doRecycle(String addressId, String routeId, String recycle_id, String money, String skuList) {
        // money and skuList go out as the caller's strings. getRecycleMoney and getRecycleInfo are
        // the recycle calls that read data rather than submit it.
        String actionUrl = baseUrl + "recycle/recycle/dorecycle";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("address_id", addressId),
                new DefaultKeyValue("route_id", routeId),
                new DefaultKeyValue("recycle_id", recycle_id),
                new DefaultKeyValue("money", money),
                new DefaultKeyValue("sku_list", skuList));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> setChecked(String shippingId, boolean checked) {
        // Maps the boolean to "1" for true and "0" for false under is_check, with the id sent
        // under order_id.
        String actionUrl = baseUrl + "order/shipping/ischeck";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("order_id", shippingId),
                new DefaultKeyValue("is_check", checked ? "1" : "0"));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> confirmAfs(String shipping_order_id, String sku_list) {
        // Sends the same two keys as calculateAfs, afs_order_id and arr_list, to the confirm path.
        // The reply is only a ResponseState.
        String actionUrl = baseUrl + "order/afs/confirm";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("afs_order_id", shipping_order_id),
                new DefaultKeyValue("arr_list", sku_list));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> confirmPrepay(String shipping_order_id, String payType, String sku_list, String afsSkuIds) {
        // Sends the order id, both sku lists and the pay type. Unlike payQf, it includes no
        // position or shipping_order_id key.
        String actionUrl = baseUrl + "pay/prepay/confirm";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("order_id", shipping_order_id),
                new DefaultKeyValue("sku_list", sku_list),
                new DefaultKeyValue("afs_sku_list", afsSkuIds),
                new DefaultKeyValue("pay_type", payType));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> confirmNewPrepay(String payDetailId, String routeId, String payType, String skuList) {
        // newprepay counterpart of confirmPrepay, keyed by f_order_id and route_id, with no
        // afs_sku_list.
        String actionUrl = baseUrl + "pay/newprepay/confirm";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("f_order_id", payDetailId),
                new DefaultKeyValue("route_id", routeId),
                new DefaultKeyValue("sku_list", skuList),
                new DefaultKeyValue("pay_type", payType));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    /**
     * Deprecated. payQfDamageAfs calls the same pay/qfpay/paydamage path, adds afs_order_id, and
     * parses into PayInfo instead of BarcodePayInfo.
     */
    @Deprecated
    public static HttpResponse<BarcodePayInfo> payQfDamage(String damage_order_id, String payType) {
        String actionUrl = baseUrl + "pay/qfpay/paydamage";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("damage_order_id", damage_order_id),
                new DefaultKeyValue("pay_type", payType));
        SignedRequest<BarcodePayInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new BarcodePayInfoParser(), 0, sessionKey);
        return execute(request);

    }

    public static HttpResponse<PayInfo> payQfDamageAfs(String damage_order_id, String afs_order_id, String payType) {
        // Uses PayInfoParser from the pay package, so its result type differs from payQf and
        // payQfWaybill, which parse into BarcodePayInfo.
        String actionUrl = baseUrl + "pay/qfpay/paydamage";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("damage_order_id", damage_order_id),
                new DefaultKeyValue("afs_order_id", afs_order_id),
                new DefaultKeyValue("pay_type", payType));
        SignedRequest<PayInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new PayInfoParser(), 0, sessionKey);
        return execute(request);

    }

    public static HttpResponse<LakalaPayInfo> payLakalaOrder(String order_id) {
        // Sends only order_id. The reply becomes a LakalaPayInfo, the same bean payLakalaWaybill
        // returns.
        String actionUrl = baseUrl + "pay/lakala/pay";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("order_id", order_id));
        SignedRequest<LakalaPayInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new LakalaPayInfoParser(), 0, sessionKey);
        return execute(request);

    }

    public static HttpResponse<LakalaPayInfo> payLakalaWaybill(String route_id, String pay_type) {
        // Variant of payLakalaOrder keyed by route_id, with an explicit pay_type.
        String actionUrl = baseUrl + "pay/lakala/paywaybill";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("route_id", route_id),
                new DefaultKeyValue("pay_type", pay_type));
        SignedRequest<LakalaPayInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new LakalaPayInfoParser(), 0, sessionKey);
        return execute(request);

    }

    public static HttpResponse<ResponseState> notifyLakalaWaybill(String pay_detail_id, String transaction_id, String money, String status, String route_id, String pay_type) {
        // All six values are taken unchanged from the arguments. notifyLakala sends the same set,
        // except that address_id and position replace route_id and pay_type.
        String actionUrl = baseUrl + "pay/lakala/notifywaybill";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("pay_detail_id", pay_detail_id),
                new DefaultKeyValue("transaction_id", transaction_id),
                new DefaultKeyValue("money", money),
                new DefaultKeyValue("status", status),
                new DefaultKeyValue("route_id", route_id),
                new DefaultKeyValue("pay_type", pay_type));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);

    }

    public static HttpResponse<BarcodePayInfo> payQfWaybill(String route_id, String shipment_ids, String pay_type, String position) {
        // Posts to pay/qfpay/paywaybill with route_id, position and pay_type. The reply is parsed
        // into a BarcodePayInfo, as in payQf.
        String actionUrl = baseUrl + "pay/qfpay/paywaybill";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("route_id", route_id),
                new DefaultKeyValue("position", position),
                new DefaultKeyValue("type", shipment_ids), new DefaultKeyValue("pay_type", pay_type));
        SignedRequest<BarcodePayInfoParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new BarcodePayInfoParser(), 0, sessionKey);
        return execute(request);

    }

    public static HttpResponse<WaveCollectBean> collectRoute(String f_order_id) {
        // Fetches a WaveCollectBean from order/route/routecollect, sending the single argument
        // under route_id.
        String actionUrl = baseUrl + "order/route/routecollect";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("route_id", f_order_id));
        SignedRequest<WaveCollectBeanParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new WaveCollectBeanParser(), 0, sessionKey);
        return execute(request);

    }

    public static HttpResponse<OrderPage> doShippingReceipt(String shipping_order_id, String sku_list, String afs_sku_list) {
        // Sends both sku lists and returns an OrderPage parsed from the reply rather than a bare
        // ResponseState.
        String actionUrl = baseUrl + "order/shipping/doreceipt";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("shipping_order_id", shipping_order_id),
                new DefaultKeyValue("sku_list", sku_list),
                new DefaultKeyValue("afs_sku_list", afs_sku_list));
        SignedRequest<OrderPageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new OrderPageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<OrderPage> getShippingReturnInfo(String shippingOrderId, String rts_sku_ids, String afsSkuIds) {
        // Uses the same three keys as doShippingReceipt on the getreturninfo path; the rts_sku_ids
        // argument fills sku_list.
        String actionUrl = baseUrl + "order/shipping/getreturninfo";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("shipping_order_id", shippingOrderId),
                new DefaultKeyValue("sku_list", rts_sku_ids),
                new DefaultKeyValue("afs_sku_list", afsSkuIds));
        SignedRequest<OrderPageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new OrderPageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ScanWaybill> scanWaybill(String barcode) {
        // The scanned barcode string is sent unchanged under route_id.
        String actionUrl = baseUrl + "order/route/scanwaybill";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("route_id", barcode));
        SignedRequest<ScanWaybillParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ScanWaybillParser(), 0, sessionKey);
        return execute(request);
    }


    public static HttpResponse<ResponseState> unbindRoute(String route_id) {
        // Sends the same single route_id key as endRoute, but passes 1 rather than 2 as the fourth
        // SignedRequest argument.
        String actionUrl = baseUrl + "order/route/unbind";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("route_id", route_id));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> requestDelayArrived(String shippingOrderId, int mode) {
        // mode is sent as its decimal string under delay_type. markDelayArrived calls the same
        // path with no parameters at all.
        String actionUrl = baseUrl + "order/shipping/delayarrived";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("shipping_order_id", shippingOrderId),
                new DefaultKeyValue("delay_type", mode + ""));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> endRoute(String route_id) {
        // Sends only route_id and reads back a ResponseState.
        String actionUrl = baseUrl + "order/route/end";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("route_id", route_id));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<RecycleMoneyList> getRecycleMoney(String skuList) {
        // Sends only the sku list string and parses the reply into a RecycleMoneyList.
        String actionUrl = baseUrl + "recycle/recycle/getmoney";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("sku_list", skuList));
        SignedRequest<RecycleMoneyListParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new RecycleMoneyListParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<RecordSign> getSign(String filePath) {
        // Sends the path string itself under content, not the file's data. Like addTape, it passes
        // null for the session key.
        String actionUrl = baseUrl + "common/res/getsign";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("content", filePath));
        SignedRequest<RecordSignParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new RecordSignParser(), 0, null);
        return execute(request);
    }

    public static HttpResponse<RecyclePage> getRecycleInfo(String addressId, String routeId) {
        // Keyed by address_id and route_id, the same pair doRecycle sends.
        String actionUrl = baseUrl + "recycle/recycle/getinfo";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("address_id", addressId),
                new DefaultKeyValue("route_id", routeId));
        SignedRequest<RecyclePageParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new RecyclePageParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<Achievement> getAchievement() {
        // Sends no parameters; AchievementParser builds the Achievement.
        String actionUrl = baseUrl + "my/achievement/getinfo";
        SignedRequest<AchievementParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), null, 2, new AchievementParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<PatchInfo> checkHotfix(String currentVersionCode) {
        // The version code arrives as a String and is sent unchanged under t_versionCode.
        // PatchParser builds a PatchInfo from the reply.
        String actionUrl = baseUrl + "home/appversion/hotfix";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("t_versionCode", currentVersionCode));
        SignedRequest<PatchParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new PatchParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> reportAppStats(String action, String pid, String detail) {
        // All three values are forwarded as given.
        String actionUrl = baseUrl + "home/statistics/appreport";
        List<BaseKeyValue> param = toParamList(new DefaultKeyValue("action", action), new DefaultKeyValue("pid", pid), new DefaultKeyValue("detail", detail));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 1, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> notifyLakala(String pay_detail_id, String transaction_id, String money, String status, String address_id, String position) {
        // Sends payment details under address_id and position on the pay/lakala/notify path. The
        // reply is a plain ResponseState.
        String actionUrl = baseUrl + "pay/lakala/notify";
        List<BaseKeyValue> param = toParamList(
                new DefaultKeyValue("pay_detail_id", pay_detail_id),
                new DefaultKeyValue("transaction_id", transaction_id),
                new DefaultKeyValue("money", money),
                new DefaultKeyValue("status", status),
                new DefaultKeyValue("address_id", address_id),
                new DefaultKeyValue("position", position));
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), param, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

    public static HttpResponse<ResponseState> markDelayArrived() {
        // Same path as requestDelayArrived but with a null parameter list, so no shipping_order_id
        // or delay_type is sent.
        String actionUrl = baseUrl + "order/shipping/delayarrived";
        SignedRequest<ResponseStateParser> request = new SignedRequest<>(actionUrl, buildCommonParams(), null, 2, new ResponseStateParser(), 0, sessionKey);
        return execute(request);
    }

}
