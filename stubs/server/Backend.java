package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend's state (read from seed.json) and its answers to the app's API paths. Every answer
 * is the envelope {ret, msg, timestamp, content} with content always an object; ret 1001/1002 ask
 * the app to log in again, any other non-zero ret is a business error with a Chinese msg.
 */
class Backend {

    static final String API_URL = "http://test-driver.example/";
    static final String IMAGE_URL = "http://img.test-driver.example/";

    /** Pay detail states as querytrade reports them: 1 unpaid, 3 paid, 4 failed. */
    static final int UNPAID = 1, PAID = 3, FAILED = 4;

    /** A business error; call() turns it into {ret, msg, content:{}}. */
    static class Fail extends RuntimeException {
        final int ret;

        Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    private final Map<String, JsonObject> routes = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> combined = new LinkedHashMap<>();
    private final Map<String, JsonObject> afs = new LinkedHashMap<>();
    private final Map<String, JsonObject> damages = new LinkedHashMap<>();
    private final Map<String, JsonObject> recycleSkus = new LinkedHashMap<>();
    private final Map<String, JsonObject> waves = new LinkedHashMap<>();
    private final List<JsonObject> recycles = new ArrayList<>();
    private final JsonObject config, version, hotfix, oss;

    final Map<String, JsonObject> payDetails = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, byte[]> objects = new LinkedHashMap<>();
    final List<JsonObject> proofUploads = new ArrayList<>();
    final List<JsonObject> objectPuts = new ArrayList<>();
    final List<JsonObject> uploadCallbacks = new ArrayList<>();
    final List<JsonObject> tapes = new ArrayList<>();
    final List<JsonObject> positions = new ArrayList<>();
    final List<JsonObject> stats = new ArrayList<>();
    final List<JsonObject> errorReports = new ArrayList<>();
    final List<JsonObject> lakalaNotices = new ArrayList<>();

    private final Map<String, Integer> counters = new HashMap<>();
    private final Random random = new Random();

    Backend(String seedText) {
        JsonObject seed = JsonParser.parseString(seedText).getAsJsonObject();
        index(seed, "drivers", "uid", drivers);
        index(seed, "addresses", "address_id", addresses);
        index(seed, "routes", "route_id", routes);
        index(seed, "orders", "shipping_order_id", orders);
        index(seed, "combined", "f_order_id", combined);
        index(seed, "afs", "afs_order_id", afs);
        index(seed, "damages", "damage_order_id", damages);
        index(seed, "recycle_skus", "recycle_sku_id", recycleSkus);
        index(seed, "waves", "wave_id", waves);
        for (JsonElement e : arr(seed, "recycles")) {
            recycles.add(e.getAsJsonObject());
        }
        int i = 0;
        for (JsonObject r : routes.values()) {
            r.addProperty("bound_seq", i++);
        }
        config = seed.getAsJsonObject("config");
        version = seed.getAsJsonObject("version");
        hotfix = seed.getAsJsonObject("hotfix");
        oss = seed.getAsJsonObject("oss");
    }

    private static void index(JsonObject seed, String list, String idKey, Map<String, JsonObject> into) {
        for (JsonElement e : arr(seed, list)) {
            into.put(s(e.getAsJsonObject(), idKey), e.getAsJsonObject());
        }
    }

    // ---------------------------------------------------------------- dispatch

    synchronized JsonObject call(String path, Map<String, String> p, String uid, String token) {
        try {
            return envelope(0, "ok", answer(path, p, uid, token));
        } catch (Fail f) {
            return envelope(f.ret, f.getMessage(), new JsonObject());
        }
    }

    static JsonObject envelope(int ret, String msg, JsonObject content) {
        JsonObject env = new JsonObject();
        env.addProperty("ret", ret);
        env.addProperty("msg", msg);
        env.addProperty("timestamp", System.currentTimeMillis() / 1000);
        env.add("content", content);
        return env;
    }

    private JsonObject answer(String path, Map<String, String> p, String uid, String token) {
        switch (path) {
            case "account/driver/login":
                return login(p);
            case "account/driver/pwdreset":
                return resetPassword(p);
            case "captcha/sms/sendfindpass":
                return sendSmsCode(p);
            case "home/version/check":
                return versionJson();
            case "home/appversion/hotfix":
                return hotfixJson(p.get("t_versionCode"));
            case "common/conf/getconf":
                return config.deepCopy();
            case "tape/tape/uploadCallback":
                uploadCallbacks.add(record(p, null));
                return new JsonObject();
        }
        JsonObject driver = auth(uid, token);
        String me = s(driver, "uid");
        switch (path) {
            case "account/driver/order":
                return schedule(driver, p);
            case "my/achievement/getinfo":
                return achievement(driver);
            case "order/route/getlist":
                return routeList(me, p);
            case "order/route/scanwaybill":
                return scanRoute(me, need(p, "route_id"));
            case "order/route/unbind":
                route(me, need(p, "route_id")).remove("driver");
                return new JsonObject();
            case "order/route/end":
                route(me, need(p, "route_id")).addProperty("ended", true);
                return new JsonObject();
            case "order/route/begin":
                driver.addProperty("begun", true);
                return new JsonObject();
            case "order/route/getroutelist":
                return waveList(me);
            case "order/route/getrouteinfo":
                return wavePage(me);
            case "order/route/routecollect":
                return waveCollect(me, need(p, "route_id"));
            case "order/shipping/getlist":
                return "1".equals(p.get("type")) ? shopOrderList(driver, p) : orderList(me, p, true);
            case "order/receipt/getlist":
                return orderList(me, p, false);
            case "order/shipping/getinfo":
            case "order/receipt/getinfo":
                return pageJson(order(me, need(p, "shipping_order_id")), null, null);
            case "order/shipping/getreturninfo":
            case "order/shipping/doreceipt":
                return editReceipt(me, p, path.endsWith("doreceipt"));
            case "order/shipping/doreturn":
                for (JsonObject o : ordersOf(me, need(p, "shipping_order_id"))) {
                    finish(o, zero(o), afsAccepted(o), "");
                }
                return new JsonObject();
            case "order/shipping/ischeck":
                target(me, need(p, "order_id")).addProperty("is_check", "1".equals(p.get("is_check")));
                return new JsonObject();
            case "order/shipping/delayarrived":
                order(me, need(p, "shipping_order_id")).addProperty("delay_type", (int) num(p.get("delay_type")));
                return new JsonObject();
            case "order/receipt/confirm": {
                JsonObject o = order(me, need(p, "shipping_order_id"));
                finish(o, withSkuList(o, p.get("sku_list")), afsAccepted(o), p.get("pay_type"));
                return new JsonObject();
            }
            case "pay/prepay/confirm": {
                JsonObject o = order(me, need(p, "order_id"));
                finish(o, withSkuList(o, p.get("sku_list")), withAfsList(o, p.get("afs_sku_list")), or(p.get("pay_type"), "12"));
                return new JsonObject();
            }
            case "order/newreceipt/confirm":
            case "pay/newprepay/confirm":
                return confirmCombined(me, p);
            case "order/newshipping/getinfo":
                return combinedInfo(me, p);
            case "order/newshipping/getreturninfo":
            case "order/newshipping/doreceipt":
                return editCombined(me, p, path.endsWith("doreceipt"));
            case "order/newshipping/getlist":
                return combinedList(driver, p);
            case "order/afs/getlist":
                return afsList(me, p.get("route_id"));
            case "order/afs/getInfo": {
                JsonObject c = new JsonObject();
                c.add("afs_info", afsInfo(afsOrder(me, need(p, "afs_order_id"))));
                return c;
            }
            case "order/afs/cal": {
                JsonObject a = afsOrder(me, need(p, "afs_order_id"));
                JsonObject c = new JsonObject();
                c.addProperty("money", m2(afsMoney(a, afsQtys(a, p.get("arr_list")))));
                return c;
            }
            case "order/afs/confirm":
                return confirmAfs(afsOrder(me, need(p, "afs_order_id")), p.get("arr_list"));
            case "pay/qfpay/pay":
            case "pay/newqfpay/pay":
            case "pay/qfpay/paywaybill":
                return barcode(startPay(me, path, p, "qfpay"));
            case "pay/lakala/pay":
            case "pay/lakala/paywaybill":
                return lakala(startPay(me, path, p, "lakala"));
            case "pay/qfpay/paydamage":
                return damagePay(me, p);
            case "pay/qfpay/querytrade":
            case "pay/newqfpay/querytrade": {
                JsonObject pd = payDetail(need(p, "pay_detail_id"));
                JsonObject c = new JsonObject();
                c.addProperty("status", i(pd, "status"));
                c.addProperty("pay_detail_id", s(pd, "pay_detail_id"));
                c.addProperty("money", m2(d(pd, "money")));
                return c;
            }
            case "pay/lakala/notify":
                return lakalaNotify(me, p);
            case "pay/lakala/notifywaybill": {
                lakalaNotices.add(record(p, me));
                // The POS has taken the money: the route's deposit (or recycle money) counts as paid.
                setPayStatus(s(payDetail(need(p, "pay_detail_id")), "pay_detail_id"), PAID);
                JsonObject c = new JsonObject();
                c.addProperty("result", true);
                return c;
            }
            case "recycle/recycle/getinfo":
                return recycleInfo(me, need(p, "address_id"), need(p, "route_id"));
            case "recycle/recycle/getmoney":
                return recycleMoney(p.get("sku_list"));
            case "recycle/recycle/dorecycle":
                return doRecycle(me, p);
            case "market/info/reporterror":
                errorReports.add(record(p, me));
                return new JsonObject();
            case "tape/tape/addtape":
                tapes.add(record(p, me));
                return new JsonObject();
            case "my/position/upload":
                positions.add(record(p, me));
                return new JsonObject();
            case "home/statistics/appreport":
                stats.add(record(p, me));
                return new JsonObject();
            case "common/res/getsign": {
                JsonObject c = new JsonObject();
                c.addProperty("sign", sign(need(p, "content")));
                return c;
            }
        }
        throw new Fail(404, "接口不存在：" + path);
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject auth(String uid, String token) {
        if (isEmpty(token)) {
            throw new Fail(1001, "请先登录");
        }
        for (JsonObject d : drivers.values()) {
            if (token.equals(s(d, "token"))) {
                if (!isEmpty(uid) && !uid.equals(s(d, "uid"))) {
                    throw new Fail(1002, "账号信息不一致，请重新登录");
                }
                return d;
            }
        }
        throw new Fail(1001, "登录已失效，请重新登录");
    }

    private JsonObject driverByPhone(String phone) {
        for (JsonObject d : drivers.values()) {
            if (phone.equals(s(d, "username")) || phone.equals(s(d, "cellphone"))) {
                return d;
            }
        }
        throw new Fail(1, "该手机号未注册");
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject d = driverByPhone(need(p, "username"));
        if (!need(p, "password").equals(s(d, "password"))) {
            throw new Fail(1, "密码错误");
        }
        return userJson(d);
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String phone = need(p, "cellphone");
        JsonObject d = driverByPhone(phone);
        String password = need(p, "password");
        if (!need(p, "verify_code").equals(smsCodes.get(phone))) {
            throw new Fail(1, "验证码错误");
        }
        smsCodes.remove(phone);
        d.addProperty("password", password);
        return userJson(d);
    }

    private JsonObject sendSmsCode(Map<String, String> p) {
        String phone = need(p, "cellphone");
        driverByPhone(phone);
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return new JsonObject();
    }

    private JsonObject userJson(JsonObject d) {
        if (isEmpty(s(d, "token"))) {
            d.addProperty("token", "tk-" + s(d, "uid") + "-" + Long.toHexString(random.nextLong()));
        }
        JsonObject u = new JsonObject();
        for (String k : new String[]{"uid", "token", "username", "name", "cellphone", "status"}) {
            u.addProperty(k, s(d, k));
        }
        return u;
    }

    private JsonObject schedule(JsonObject driver, Map<String, String> p) {
        JsonObject sc = driver.getAsJsonObject("schedule");
        if ("1".equals(p.get("type"))) {
            sc.addProperty("is_order", true);
            sc.addProperty("status", 3);
            sc.addProperty("order_time", (long) num(need(p, "begin_time")));
            sc.addProperty("msg", "已预约装车，等待调度确认");
        } else if ("0".equals(p.get("type"))) {
            sc.addProperty("is_order", true);
            sc.addProperty("status", 6);
            sc.addProperty("order_time", 0);
            sc.addProperty("msg", "");
        }
        return sc.deepCopy();
    }

    private JsonObject achievement(JsonObject driver) {
        int received = 0, returned = 0;
        for (JsonObject o : orders.values()) {
            if (s(driver, "uid").equals(s(routes.get(s(o, "route_id")), "driver"))) {
                if ("received".equals(status(o))) {
                    received++;
                } else if ("returned".equals(status(o))) {
                    returned++;
                }
            }
        }
        JsonObject c = driver.getAsJsonObject("achievement").deepCopy();
        c.addProperty("month_receipt_number", String.valueOf(received));
        c.addProperty("month_return_rate", received + returned == 0 ? "0%"
                : Math.round(returned * 100.0 / (received + returned)) + "%");
        return c;
    }

    // ---------------------------------------------------------------- routes (waybills) and waves

    private List<JsonObject> myRoutes(String me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : routes.values()) {
            if (me.equals(s(r, "driver")) && !b(r, "ended")) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Integer.compare(i(a, "bound_seq"), i(b, "bound_seq")));
        return list;
    }

    private JsonObject route(String me, String routeId) {
        JsonObject r = routes.get(routeId);
        if (r == null || !me.equals(s(r, "driver"))) {
            throw new Fail(1, "线路不存在");
        }
        return r;
    }

    private JsonObject routeList(String me, Map<String, String> p) {
        List<JsonObject> mine = myRoutes(me);
        JsonArray list = new JsonArray();
        for (JsonObject r : page(mine, p)) {
            list.add(waybillJson(r));
        }
        JsonObject c = new JsonObject();
        c.add("route_list", list);
        c.addProperty("total", mine.size());
        return c;
    }

    private JsonObject scanRoute(String me, String code) {
        JsonObject r = null;
        for (JsonObject x : routes.values()) {
            if (code.equals(s(x, "route_id")) || code.equals(s(x, "barcode"))) {
                r = x;
            }
        }
        if (r == null) {
            throw new Fail(1, "未找到该线路，请核对条形码");
        }
        if (b(r, "ended")) {
            throw new Fail(1, "该线路已结束");
        }
        if (!isEmpty(s(r, "driver")) && !me.equals(s(r, "driver"))) {
            throw new Fail(1, "该线路已被其他司机绑定");
        }
        if (!me.equals(s(r, "driver"))) {
            r.addProperty("driver", me);
            r.addProperty("bound_seq", -next("scan"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : routeOrders(s(r, "route_id"))) {
            list.add(orderJson(o, null, null));
        }
        JsonObject c = new JsonObject();
        c.add("order_list", list);
        c.addProperty("total", list.size());
        c.add("waybill_info", waybillJson(r));
        return c;
    }

    private List<JsonObject> routeOrders(String routeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (routeId.equals(s(o, "route_id"))) {
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject waybillJson(JsonObject r) {
        String rid = s(r, "route_id");
        int shipping = 0, done = 0;
        double cash = 0, pos = 0, qf = 0, ka = 0, open = 0, received = 0;
        boolean receiptUnpay = false;
        Map<String, Boolean> shops = new LinkedHashMap<>();
        for (JsonObject o : routeOrders(rid)) {
            double money = orderMoney(o, accepted(o), afsAccepted(o)) + d(o, "freight");
            String addressId = s(o, "address_id");
            if ("shipping".equals(status(o))) {
                shipping++;
                open += money;
                shops.put(addressId, false);
            } else {
                done++;
                if (!shops.containsKey(addressId)) {
                    shops.put(addressId, true);
                }
                if ("received".equals(status(o))) {
                    received += money;
                    String payType = s(o, "pay_type");
                    if (b(o, "is_ka")) {
                        ka += money;
                    } else if ("3".equals(payType)) {
                        cash += money;
                    } else if ("1".equals(payType)) {
                        pos += money;
                    } else if ("6".equals(payType) || "8".equals(payType)) {
                        qf += money;
                    }
                }
            }
            JsonObject dm = damages.get(s(o, "damage_order_id"));
            receiptUnpay |= dm != null && "0".equals(s(dm, "pay_status"));
        }
        int shopsDone = 0;
        for (boolean v : shops.values()) {
            shopsDone += v ? 1 : 0;
        }
        int afsTotal = 0, unfetched = 0;
        boolean afsUnpay = false;
        for (JsonObject a : afs.values()) {
            if (rid.equals(s(a, "route_id"))) {
                afsTotal++;
                unfetched += "PRE_DELIVER".equals(s(a, "status")) ? 1 : 0;
                JsonObject dm = damages.get(s(a, "damage_order_id"));
                afsUnpay |= dm != null && "0".equals(s(dm, "pay_status"));
            }
        }
        double recycleMoney = recycleMoneyOf(rid);
        int payStatus = b(r, "goods_paid") ? 2 : cash > 0 ? 1 : 3;

        JsonObject w = new JsonObject();
        w.addProperty("route_id", rid);
        w.addProperty("route_id_show", s(r, "route_id_show"));
        w.addProperty("is_allow_unbind", done == 0);
        w.addProperty("is_allow_end", shipping == 0);
        w.addProperty("trans_status", shipping == 0 ? 3 : b(drivers.get(s(r, "driver")), "begun") ? 2 : 1);
        w.addProperty("trans_receipt_money", m2(received));
        w.addProperty("pos_money", m2(pos));
        w.addProperty("not_receipt_money", m2(open));
        w.addProperty("qfpay_money", m2(qf));
        w.addProperty("money", m2(cash));
        w.addProperty("ka_money", m2(ka));
        w.addProperty("pay_status", payStatus);
        w.addProperty("receiptCount", done);
        w.addProperty("shippingCount", shipping);
        w.addProperty("pay_status_text", payStatus == 1 ? "待投包" : payStatus == 2 ? "已投包" : "无需投包");
        w.addProperty("online_pay_money", m2(0));
        w.addProperty("is_verify", true);
        w.addProperty("receiptTotal", shopsDone);
        w.addProperty("shippingTotal", shops.size());
        w.addProperty("is_over", shipping == 0);
        w.addProperty("created_at", (long) d(r, "created_at"));
        w.addProperty("recycle_money", recycleMoney);
        w.addProperty("recycle_is_over", recycleMoney > 0
                ? "本线路物料回收金额：<font color=red>￥" + m2(recycleMoney) + "</font>" : "");
        w.addProperty("is_recycle_pay", b(r, "recycle_paid"));
        w.addProperty("recycle_pay_status_text", recycleMoney <= 0 ? "" : b(r, "recycle_paid") ? "物料已投包" : "物料未投包");
        w.addProperty("afs_total", afsTotal);
        w.addProperty("unfetch_afs_total", unfetched);
        w.addProperty("afs_unpay", afsUnpay);
        w.addProperty("receipt_unpay", receiptUnpay);
        return w;
    }

    private JsonObject waveList(String me) {
        JsonArray list = new JsonArray();
        for (JsonObject w : waves.values()) {
            if (me.equals(s(w, "driver"))) {
                JsonObject x = new JsonObject();
                x.addProperty("wave_id", s(w, "wave_id"));
                x.addProperty("created_at", s(w, "created_at"));
                list.add(x);
            }
        }
        JsonObject c = new JsonObject();
        c.add("list", list);
        return c;
    }

    private JsonObject wavePage(String me) {
        JsonObject c = new JsonObject();
        for (JsonObject w : waves.values()) {
            if (me.equals(s(w, "driver"))) {
                JsonArray points = new JsonArray();
                for (JsonElement e : arr(w, "points")) {
                    JsonObject pt = e.getAsJsonObject().deepCopy();
                    JsonObject time = new JsonObject();
                    time.addProperty("trans_time", s(pt, "trans_time"));
                    pt.add("trans_time", time);
                    pt.addProperty("wave_id", s(w, "wave_id"));
                    points.add(pt);
                }
                c.add(s(w, "wave_id"), points);
            }
        }
        return c;
    }

    private JsonObject waveCollect(String me, String waveId) {
        JsonObject w = waves.get(waveId);
        if (w == null || !me.equals(s(w, "driver"))) {
            throw new Fail(1, "波次不存在");
        }
        JsonObject c = new JsonObject();
        c.add("list", arr(w, "collect").deepCopy());
        return c;
    }

    // ---------------------------------------------------------------- shipping orders

    private static String status(JsonObject o) {
        return or(s(o, "status"), "shipping");
    }

    /** An order of one of the driver's routes, by shipping_order_id or order_id. */
    private JsonObject order(String me, String id) {
        for (JsonObject o : orders.values()) {
            if ((id.equals(s(o, "shipping_order_id")) || id.equals(s(o, "order_id")))
                    && me.equals(s(routes.get(s(o, "route_id")), "driver"))) {
                return o;
            }
        }
        throw new Fail(1, "订单不存在");
    }

    /** A combined order id stands for its sub-orders still being delivered. */
    private List<JsonObject> ordersOf(String me, String id) {
        List<JsonObject> list = new ArrayList<>();
        if (combined.containsKey(id)) {
            for (JsonObject o : children(id)) {
                if ("shipping".equals(status(o))) {
                    list.add(o);
                }
            }
        } else {
            list.add(order(me, id));
        }
        return list;
    }

    /** The record ischeck marks: a combined order or a shipping order. */
    private JsonObject target(String me, String id) {
        return combined.containsKey(id) ? combined.get(id) : order(me, id);
    }

    private JsonObject orderList(String me, Map<String, String> p, boolean shipping) {
        String routeId = p.get("route_id");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject r : myRoutes(me)) {
            if (isEmpty(routeId) || routeId.equals(s(r, "route_id"))) {
                for (JsonObject o : routeOrders(s(r, "route_id"))) {
                    if (shipping == "shipping".equals(status(o))) {
                        all.add(o);
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : page(all, p)) {
            list.add(orderJson(o, null, null));
        }
        JsonObject c = new JsonObject();
        c.add("order_list", list);
        c.addProperty("total", all.size());
        return c;
    }

    /** Orders still to deliver grouped by shop, sub-orders of combined orders left out; after-sales as type "3". */
    private JsonObject shopOrderList(JsonObject driver, Map<String, String> p) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject r : myRoutes(s(driver, "uid"))) {
            for (JsonObject o : routeOrders(s(r, "route_id"))) {
                if ("shipping".equals(status(o)) && isEmpty(s(o, "parent_id"))) {
                    group(groups, s(o, "address_id")).add(orderJson(o, null, null));
                }
            }
            for (JsonObject a : afs.values()) {
                if (s(r, "route_id").equals(s(a, "route_id")) && "PRE_DELIVER".equals(s(a, "status"))) {
                    group(groups, s(a, "address_id")).add(afsAsOrder(a));
                }
            }
        }
        JsonObject list = new JsonObject();
        for (String key : page(new ArrayList<>(groups.keySet()), p)) {
            list.add(key, groups.get(key));
        }
        JsonObject c = new JsonObject();
        // is_begin: the driver may start the dispatch (the app then shows its button).
        c.addProperty("is_begin", !b(driver, "begun"));
        c.add("order_list", list);
        return c;
    }

    private static JsonArray group(Map<String, JsonArray> groups, String key) {
        if (!groups.containsKey(key)) {
            groups.put(key, new JsonArray());
        }
        return groups.get(key);
    }

    private JsonObject afsAsOrder(JsonObject a) {
        JsonObject j = new JsonObject();
        j.add("address_info", addressJson(s(a, "address_id")));
        j.addProperty("order_id", s(a, "afs_order_id"));
        j.addProperty("shipping_order_id", s(a, "afs_order_id"));
        j.addProperty("route_id", s(a, "route_id"));
        j.addProperty("so_user_id", s(a.getAsJsonObject("sale_info"), "uid"));
        j.addProperty("sku_count", qtyText(sum(arr(a, "products"), null)));
        j.addProperty("money", 0);
        j.addProperty("floor_money", "0");
        j.addProperty("pre_money", "0.00");
        j.addProperty("type", "3");
        j.add("damage_info", damageInfo(s(a, "damage_order_id"), s(a, "afs_order_id")));
        return j;
    }

    /** getreturninfo answers the page for the quantities sent; doreceipt also keeps them. */
    private JsonObject editReceipt(String me, Map<String, String> p, boolean keep) {
        JsonObject o = order(me, need(p, "shipping_order_id"));
        Map<String, Double> q = withSkuList(o, p.get("sku_list"));
        Map<String, Double> aq = withAfsList(o, p.get("afs_sku_list"));
        if (keep) {
            o.add("accepted", toJson(q));
            o.add("afs_accepted", toJson(aq));
        }
        return pageJson(o, q, aq);
    }

    /** Ends the delivery: received when anything was accepted, else returned to the warehouse. */
    private void finish(JsonObject o, Map<String, Double> q, Map<String, Double> aq, String payType) {
        if (!"shipping".equals(status(o))) {
            return;
        }
        o.add("accepted", toJson(q));
        o.add("afs_accepted", toJson(aq));
        o.addProperty("status", total(q) >= 0.0005 ? "received" : "returned");
        o.addProperty("pay_type", or(payType, ""));
        o.addProperty("receipt_at", System.currentTimeMillis() / 1000);
    }

    private Map<String, Double> accepted(JsonObject o) {
        Map<String, Double> q = new LinkedHashMap<>();
        JsonObject kept = obj(o, "accepted");
        for (JsonElement e : arr(o, "products")) {
            String sku = s(e.getAsJsonObject(), "sku_id");
            q.put(sku, kept != null && kept.has(sku) ? d(kept, sku) : d(e.getAsJsonObject(), "qty"));
        }
        return q;
    }

    private Map<String, Double> afsAccepted(JsonObject o) {
        Map<String, Double> q = new LinkedHashMap<>();
        JsonObject kept = obj(o, "afs_accepted");
        for (JsonElement e : arr(o, "afs_products")) {
            String sku = s(e.getAsJsonObject(), "sku_id");
            q.put(sku, kept != null && kept.has(sku) ? d(kept, sku) : d(e.getAsJsonObject(), "qty"));
        }
        return q;
    }

    private Map<String, Double> zero(JsonObject o) {
        Map<String, Double> q = accepted(o);
        for (String k : q.keySet()) {
            q.put(k, 0.0);
        }
        return q;
    }

    private Map<String, Double> withSkuList(JsonObject o, String skuList) {
        return override(accepted(o), arr(o, "products"), parseArray(skuList));
    }

    private Map<String, Double> withAfsList(JsonObject o, String skuList) {
        return override(afsAccepted(o), arr(o, "afs_products"), parseArray(skuList));
    }

    /** Applies [{sku_id, qty}] to the kept quantities; a quantity is held between 0 and the ordered one. */
    private static Map<String, Double> override(Map<String, Double> q, JsonArray products, JsonArray skuList) {
        for (JsonElement e : skuList) {
            JsonObject item = e.getAsJsonObject();
            String sku = s(item, "sku_id");
            for (JsonElement pe : products) {
                if (sku.equals(s(pe.getAsJsonObject(), "sku_id"))) {
                    q.put(sku, Math.max(0, Math.min(d(item, "qty"), d(pe.getAsJsonObject(), "qty"))));
                }
            }
        }
        return q;
    }

    private static double goods(JsonArray products, Map<String, Double> q) {
        double sum = 0;
        for (JsonElement e : products) {
            JsonObject pr = e.getAsJsonObject();
            sum += d(pr, "price") * (q == null ? d(pr, "qty") : q.get(s(pr, "sku_id")));
        }
        return round2(sum);
    }

    /** Goods accepted minus the after-sales goods taken back at the door. */
    private static double orderMoney(JsonObject o, Map<String, Double> q, Map<String, Double> aq) {
        return round2(goods(arr(o, "products"), q) - goods(arr(o, "afs_products"), aq));
    }

    private static double sum(JsonArray products, Map<String, Double> q) {
        double sum = 0;
        for (JsonElement e : products) {
            JsonObject pr = e.getAsJsonObject();
            sum += q == null ? d(pr, "qty") : q.get(s(pr, "sku_id"));
        }
        return sum;
    }

    private static double total(Map<String, Double> q) {
        double sum = 0;
        for (double v : q.values()) {
            sum += v;
        }
        return sum;
    }

    private Map<String, Double> returned(JsonObject o, Map<String, Double> q) {
        Map<String, Double> r = new LinkedHashMap<>();
        for (JsonElement e : arr(o, "products")) {
            JsonObject pr = e.getAsJsonObject();
            r.put(s(pr, "sku_id"), d(pr, "qty") - q.get(s(pr, "sku_id")));
        }
        return r;
    }

    private JsonObject orderJson(JsonObject o, Map<String, Double> q, Map<String, Double> aq) {
        q = q == null ? accepted(o) : q;
        aq = aq == null ? afsAccepted(o) : aq;
        String status = status(o);
        String digits = s(o, "shipping_order_id").replaceAll("\\D", "");
        double money = orderMoney(o, q, aq);
        Map<String, Double> back = returned(o, q);
        JsonObject j = new JsonObject();
        j.add("address_info", addressJson(s(o, "address_id")));
        if ("received".equals(status)) {
            JsonObject ri = new JsonObject();
            ri.addProperty("receipt_order_id", "SR" + digits);
            ri.addProperty("money", money);
            ri.addProperty("sku_count", qtyText(total(q)));
            ri.addProperty("receipt_at", (long) d(o, "receipt_at"));
            j.add("receipt_info", ri);
        }
        if (!"shipping".equals(status) && total(back) >= 0.0005) {
            JsonObject ti = new JsonObject();
            ti.addProperty("return_order_id", "TH" + digits);
            ti.addProperty("money", goods(arr(o, "products"), back));
            ti.addProperty("sku_count", qtyText(total(back)));
            ti.addProperty("return_at", (long) d(o, "receipt_at"));
            j.add("return_info", ti);
        }
        j.addProperty("order_id", s(o, "order_id"));
        j.addProperty("arrived_at", (long) d(o, "receipt_at"));
        j.addProperty("shipping_order_id", s(o, "shipping_order_id"));
        j.addProperty("sku_count", qtyText(sum(arr(o, "products"), null)));
        j.addProperty("money", money);
        j.addProperty("discounted_money", money);
        j.addProperty("sale_name", s(o, "sale_name"));
        j.addProperty("sale_phone", s(o, "sale_phone"));
        j.addProperty("route_id", s(o, "route_id"));
        j.addProperty("pay_type_name", payTypeName(b(o, "is_prepay") ? "12" : s(o, "pay_type")));
        j.addProperty("pre_money", m2(money));
        j.addProperty("floor_money", "0");
        j.addProperty("is_precedence", b(o, "is_precedence"));
        j.addProperty("is_pay", b(o, "is_prepay") || b(o, "paid"));
        j.addProperty("trans_time", s(o, "trans_time"));
        JsonObject proof = new JsonObject();
        proof.add("img_list", imageList(arr(o, "proof_images")));
        JsonObject ext = new JsonObject();
        ext.add("proof_info", proof);
        j.add("ext", ext);
        j.addProperty("is_ka", b(o, "is_ka"));
        j.addProperty("is_proof", b(o, "is_proof"));
        j.addProperty("so_user_id", s(o, "so_user_id"));
        j.addProperty("jz_flag", b(o, "jz_flag"));
        j.addProperty("promotion_pay", "");
        j.addProperty("is_prepay", b(o, "is_prepay"));
        j.addProperty("type", s(o, "type"));
        j.add("damage_info", damageInfo(s(o, "damage_order_id"), ""));
        return j;
    }

    private static String payTypeName(String payType) {
        switch (payType) {
            case "1":
                return "POS机";
            case "3":
                return "现金";
            case "6":
                return "微信扫码";
            case "7":
                return "无需支付";
            case "8":
                return "支付宝扫码";
            case "12":
                return "预付款";
            default:
                return "";
        }
    }

    private JsonObject pageJson(JsonObject o, Map<String, Double> q, Map<String, Double> aq) {
        q = q == null ? accepted(o) : q;
        aq = aq == null ? afsAccepted(o) : aq;
        JsonObject j = new JsonObject();
        j.add("order_info", orderJson(o, q, aq));
        j.add("shipping_info", productList(o, "shipping", q, aq));
        j.add("receipt_info", productList(o, "receipt", q, aq));
        j.add("return_info", productList(o, "return", q, aq));
        j.add("afs_info", productList(o, "afs", q, aq));
        JsonObject dm = damages.get(s(o, "damage_order_id"));
        if (dm != null) {
            j.add("driver_pay_info", driverPayInfo(dm));
        }
        j.addProperty("is_can_confirm", "shipping".equals(status(o)));
        j.addProperty("is_can_report", true);
        j.addProperty("pay_coupon_money", "0.00");
        j.addProperty("is_confirm", b(o, "is_check"));
        j.addProperty("is_can_cashpay", true);
        j.addProperty("freight", d(o, "freight"));
        return j;
    }

    /** One of the page's product lists: what was shipped, accepted, sent back, or taken back for after-sales. */
    private JsonObject productList(JsonObject o, String kind, Map<String, Double> q, Map<String, Double> aq) {
        String digits = s(o, "shipping_order_id").replaceAll("\\D", "");
        boolean afsKind = "afs".equals(kind);
        JsonArray list = new JsonArray();
        double count = 0, money = 0;
        for (JsonElement e : arr(o, afsKind ? "afs_products" : "products")) {
            JsonObject pr = e.getAsJsonObject();
            double ordered = d(pr, "qty");
            double got = (afsKind ? aq : q).get(s(pr, "sku_id"));
            double qty = "receipt".equals(kind) ? got : "return".equals(kind) ? ordered - got : ordered;
            double shown = "shipping".equals(kind) || afsKind ? got : qty;
            if (qty < 0.0005) {
                continue;
            }
            list.add(productJson(o, pr, qty, shown, "shipping".equals(kind)));
            count += afsKind ? got : qty;
            money += d(pr, "price") * (afsKind ? got : qty);
        }
        boolean done = !"shipping".equals(status(o));
        JsonObject j = new JsonObject();
        j.add("detail_list", list);
        if (afsKind) {
            j.addProperty("afs_money", m2(money));
            j.addProperty("afs_sku_count", qtyText(count));
        }
        j.addProperty("sku_count", qtyText(count));
        j.addProperty("total", String.valueOf(list.size()));
        j.addProperty("money", round2(money));
        j.addProperty("receipt_at", done ? (long) d(o, "receipt_at") : 0);
        j.addProperty("return_at", done ? (long) d(o, "receipt_at") : 0);
        j.addProperty("shipping_order_id", s(o, "shipping_order_id"));
        j.addProperty("receipt_order_id", "received".equals(status(o)) ? "SR" + digits : "");
        j.addProperty("return_order_id", done && total(returned(o, q)) >= 0.0005 ? "TH" + digits : "");
        j.addProperty("afs_return_order_id", "");
        j.addProperty("delay_type", i(o, "delay_type"));
        return j;
    }

    private JsonObject productJson(JsonObject o, JsonObject pr, double qty, double receiptQty, boolean withGift) {
        JsonObject j = new JsonObject();
        j.addProperty("order_id", s(o, "order_id"));
        j.addProperty("sku_id", s(pr, "sku_id"));
        j.addProperty("sku_name", s(pr, "sku_name"));
        j.addProperty("qty", qtyText(qty));
        j.addProperty("price", d(pr, "price"));
        j.add("img_list", imageList(single(s(pr, "img"))));
        j.addProperty("receipt_qty", qtyText(receiptQty));
        for (String k : new String[]{"detail_id", "afs_type", "afs_order_id"}) {
            if (pr.has(k)) {
                j.addProperty(k, s(pr, k));
            }
        }
        if (pr.has("afs_type")) {
            j.addProperty("is_afs", 1);
        }
        if (pr.has("afs_img")) {
            j.add("afs_img", imageList(arr(pr, "afs_img")));
        }
        if (pr.has("is_weighing_goods")) {
            j.addProperty("is_weighing_goods", i(pr, "is_weighing_goods"));
        }
        JsonObject gift = obj(pr, "gift");
        if (withGift && gift != null) {
            JsonArray gifts = new JsonArray();
            gifts.add(giftJson(gift, d(pr, "qty"), receiptQty));
            j.add("give_list", gifts);
        }
        return j;
    }

    /** "Buy n get m": the gift quantity follows the shipped and the accepted quantity. */
    private JsonObject giftJson(JsonObject g, double ordered, double accepted) {
        int buy = Math.max(1, i(g, "buy_qty")), give = i(g, "give_qty");
        int origin = (int) Math.floor(ordered / buy) * give;
        JsonObject info = new JsonObject();
        info.addProperty("barcode", s(g, "give_sku_barcode"));
        info.addProperty("id", s(g, "give_sku_id"));
        info.addProperty("name", s(g, "give_sku_name"));
        info.addProperty("price", s(g, "give_sku_price"));
        info.add("img_list", imageList(single("sku-" + s(g, "give_sku_id"))));
        JsonObject tag = new JsonObject();
        tag.addProperty("name", s(g, "tag"));
        tag.addProperty("bgcolor", "#FF6600");
        tag.addProperty("type", 1);
        JsonObject detail = new JsonObject();
        detail.addProperty("buy_qty", buy);
        detail.addProperty("give_qty", give);
        detail.addProperty("give_sku_id", s(g, "give_sku_id"));
        detail.add("give_sku_info", info);
        detail.add("tag", tag);
        JsonObject j = new JsonObject();
        j.addProperty("begin_at", 1714492800L);
        j.addProperty("end_at", 1893427200L);
        j.addProperty("inventory_num", 100);
        j.addProperty("promo_type", i(g, "promo_type"));
        j.addProperty("real_give_qty", qtyText(Math.floor(accepted / buy) * give));
        j.addProperty("shipp_give_qty", (float) origin);
        j.addProperty("origin_give_qty", String.valueOf(origin));
        j.add("promo_detail", detail);
        return j;
    }

    private JsonObject damageInfo(String damageId, String afsId) {
        JsonObject dm = damages.get(damageId);
        JsonObject j = new JsonObject();
        j.addProperty("damage_order_id", dm == null ? "" : damageId);
        j.addProperty("afs_order_id", dm == null ? afsId : s(dm, "afs_order_id"));
        if (dm != null) {
            j.add("driver_pay_info", driverPayInfo(dm));
        }
        return j;
    }

    private static JsonObject driverPayInfo(JsonObject dm) {
        JsonObject j = new JsonObject();
        for (String k : new String[]{"payat", "pay_money", "pay_status", "refunded_money", "damage_order_id", "driver_id", "unpay_money"}) {
            j.addProperty(k, s(dm, k));
        }
        return j;
    }

    /** null for an address id the server doesn't know, so the page carries no address_info object. */
    private JsonObject addressJson(String addressId) {
        JsonObject a = addresses.get(addressId);
        if (a == null) {
            return null;
        }
        JsonObject j = a.deepCopy();
        j.remove("img");
        j.add("img_list", imageList(single(s(a, "img"))));
        return j;
    }

    private static JsonArray single(String name) {
        JsonArray a = new JsonArray();
        if (!isEmpty(name)) {
            a.add(name);
        }
        return a;
    }

    private static JsonArray imageList(JsonArray names) {
        JsonArray list = new JsonArray();
        for (JsonElement e : names) {
            String url = IMAGE_URL + e.getAsString() + ".png";
            JsonObject img = new JsonObject();
            for (String k : new String[]{"large", "medium", "small", "tiny", "origin"}) {
                img.addProperty(k, url);
            }
            list.add(img);
        }
        return list;
    }

    // ---------------------------------------------------------------- combined orders

    private List<JsonObject> children(String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (parentId.equals(s(o, "parent_id"))) {
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject parent(String me, String fOrderId) {
        JsonObject f = combined.get(fOrderId);
        if (f == null || !me.equals(s(routes.get(s(f, "route_id")), "driver"))) {
            throw new Fail(1, "合单不存在");
        }
        return f;
    }

    /** The CombineReceiptParam list [{shipping_order_id, sku_list, afs_sku_list}] by shipping_order_id. */
    private Map<String, JsonObject> receiptParam(String me, String text) {
        Map<String, JsonObject> byOrder = new LinkedHashMap<>();
        for (JsonElement e : parseArray(text)) {
            JsonObject item = e.getAsJsonObject();
            byOrder.put(s(order(me, s(item, "shipping_order_id")), "shipping_order_id"), item);
        }
        return byOrder;
    }

    private Map<String, Double> q(JsonObject o, Map<String, JsonObject> param) {
        JsonObject item = param.get(s(o, "shipping_order_id"));
        return item == null ? accepted(o) : override(accepted(o), arr(o, "products"), arr(item, "sku_list"));
    }

    private Map<String, Double> aq(JsonObject o, Map<String, JsonObject> param) {
        JsonObject item = param.get(s(o, "shipping_order_id"));
        return item == null ? afsAccepted(o) : override(afsAccepted(o), arr(o, "afs_products"), arr(item, "afs_sku_list"));
    }

    private JsonObject combinedPage(JsonObject f, List<JsonObject> subs, Map<String, JsonObject> param) {
        JsonArray list = new JsonArray();
        double money = 0;
        boolean proof = false, open = false, ka = false, jz = false, prepay = true;
        for (JsonObject o : subs) {
            list.add(pageJson(o, q(o, param), aq(o, param)));
            money += orderMoney(o, q(o, param), aq(o, param));
            proof |= b(o, "is_proof");
            jz |= b(o, "jz_flag");
            prepay &= b(o, "is_prepay");
            ka |= b(o, "is_ka");
            open |= "shipping".equals(status(o));
        }
        JsonObject c = new JsonObject();
        c.add("address_info", addressJson(s(f, "address_id")));
        c.add("list", list);
        c.addProperty("is_prepay", prepay);
        c.addProperty("is_pay", b(f, "paid"));
        c.addProperty("is_ka", ka);
        c.addProperty("is_proof", proof);
        c.addProperty("jz_flag", jz);
        c.addProperty("is_confirm", b(f, "is_check"));
        c.addProperty("is_can_confirm", open);
        c.addProperty("is_can_report", true);
        c.addProperty("is_can_cashpay", true);
        c.addProperty("money", m2(money));
        c.addProperty("preMoney", m2(money));
        c.addProperty("freight", d(f, "freight"));
        return c;
    }

    private JsonObject combinedInfo(String me, Map<String, String> p) {
        JsonObject f = parent(me, need(p, "f_order_id"));
        String child = p.get("order_id");
        List<JsonObject> subs = new ArrayList<>();
        for (JsonObject o : children(s(f, "f_order_id"))) {
            if (isEmpty(child) || "0".equals(child) || child.equals(s(o, "order_id")) || child.equals(s(o, "shipping_order_id"))) {
                subs.add(o);
            }
        }
        if (subs.isEmpty()) {
            throw new Fail(1, "子订单不存在");
        }
        return combinedPage(f, subs, new HashMap<String, JsonObject>());
    }

    private JsonObject editCombined(String me, Map<String, String> p, boolean keep) {
        Map<String, JsonObject> param = receiptParam(me, need(p, "sku_list"));
        if (param.isEmpty()) {
            throw new Fail(1, "缺少参数sku_list");
        }
        JsonObject f = parent(me, s(orders.get(param.keySet().iterator().next()), "parent_id"));
        // The sub-orders sent, in the combined order's own order (the app sends them in any order).
        List<JsonObject> subs = new ArrayList<>();
        for (JsonObject o : children(s(f, "f_order_id"))) {
            if (param.containsKey(s(o, "shipping_order_id"))) {
                subs.add(o);
            }
        }
        if (!keep) {
            // The POS asks (pay/lakala/pay) with the order id only: it pays what was priced last.
            f.addProperty("priced_sku_list", need(p, "sku_list"));
            return combinedPage(f, subs, param);
        }
        for (JsonObject o : subs) {
            o.add("accepted", toJson(q(o, param)));
            o.add("afs_accepted", toJson(aq(o, param)));
        }
        JsonObject c = new JsonObject();
        c.addProperty("scalar", true);
        return c;
    }

    /** newreceipt/confirm and newprepay/confirm: the sub-orders sent (or all still open) are delivered. */
    private JsonObject confirmCombined(String me, Map<String, String> p) {
        JsonObject f = parent(me, need(p, "f_order_id"));
        Map<String, JsonObject> param = receiptParam(me, p.get("sku_list"));
        String child = p.get("order_id");
        for (JsonObject o : children(s(f, "f_order_id"))) {
            boolean named = param.isEmpty() ? isEmpty(child) || "0".equals(child) || child.equals(s(o, "order_id"))
                    || child.equals(s(o, "shipping_order_id")) : param.containsKey(s(o, "shipping_order_id"));
            if (named) {
                finish(o, q(o, param), aq(o, param), or(p.get("pay_type"), "12"));
            }
        }
        return new JsonObject();
    }

    private JsonObject combinedList(JsonObject driver, Map<String, String> p) {
        String me = s(driver, "uid");
        Map<String, JsonObject> byShop = new LinkedHashMap<>();
        for (JsonObject f : combined.values()) {
            if (!me.equals(s(routes.get(s(f, "route_id")), "driver")) || b(routes.get(s(f, "route_id")), "ended")) {
                continue;
            }
            JsonArray open = new JsonArray();
            for (JsonObject o : children(s(f, "f_order_id"))) {
                if ("shipping".equals(status(o))) {
                    open.add(s(o, "order_id"));
                }
            }
            if (open.size() == 0) {
                continue;
            }
            String shop = s(f, "address_id");
            JsonObject entry = byShop.get(shop);
            if (entry == null) {
                entry = new JsonObject();
                entry.add("address_info", addressJson(shop));
                entry.add("fid_list", new JsonObject());
                JsonObject afsList = new JsonObject();
                for (JsonObject a : afs.values()) {
                    if (shop.equals(s(a, "address_id")) && "PRE_DELIVER".equals(s(a, "status"))) {
                        afsList.add(s(a, "afs_order_id"), new JsonArray());
                    }
                }
                entry.add("afs_list", afsList);
                entry.addProperty("route_id", s(f, "route_id"));
                byShop.put(shop, entry);
            }
            entry.getAsJsonObject("fid_list").add(s(f, "f_order_id"), open);
        }
        JsonObject list = new JsonObject();
        for (String key : page(new ArrayList<>(byShop.keySet()), p)) {
            list.add(key, byShop.get(key));
        }
        JsonObject c = new JsonObject();
        // is_begin: the driver may start the dispatch (the app then shows its button).
        c.addProperty("is_begin", !b(driver, "begun"));
        c.add("order_list", list);
        return c;
    }

    // ---------------------------------------------------------------- after-sales

    private static final String[][] AFS_STATUS = {{"PRE_DELIVER", "待取货"}, {"DELIVERED", "已取货"}, {"RETURNED", "已返仓"}};

    private static JsonObject conf(String[][] pairs) {
        JsonObject c = new JsonObject();
        for (String[] pair : pairs) {
            c.addProperty(pair[0], pair[1]);
        }
        return c;
    }

    private JsonObject afsOrder(String me, String id) {
        JsonObject a = afs.get(id);
        if (a == null || !me.equals(s(routes.get(s(a, "route_id")), "driver"))) {
            throw new Fail(1, "售后单不存在");
        }
        return a;
    }

    private JsonObject afsList(String me, String routeId) {
        JsonArray list = new JsonArray();
        for (JsonObject a : afs.values()) {
            JsonObject r = routes.get(s(a, "route_id"));
            if (me.equals(s(r, "driver")) && (isEmpty(routeId) || routeId.equals(s(a, "route_id")))) {
                JsonObject j = new JsonObject();
                j.add("sale_info", a.getAsJsonObject("sale_info").deepCopy());
                j.addProperty("status", s(a, "status"));
                j.addProperty("afs_order_id", s(a, "afs_order_id"));
                j.addProperty("route_id", s(a, "route_id"));
                j.addProperty("damage_order_id", s(a, "damage_order_id"));
                j.add("damage_info", afsDamage(a));
                j.add("address_info", addressJson(s(a, "address_id")));
                list.add(j);
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("total", list.size());
        c.add("status_conf", conf(AFS_STATUS));
        c.add("afs_order_list", list);
        return c;
    }

    /** The after-sales screens read driver_pay_info without a null check, so it is always there. */
    private JsonObject afsDamage(JsonObject a) {
        JsonObject j = damageInfo(s(a, "damage_order_id"), s(a, "afs_order_id"));
        if (!j.has("driver_pay_info")) {
            JsonObject none = new JsonObject();
            none.addProperty("pay_status", "2");
            none.addProperty("pay_money", "0.00");
            none.addProperty("unpay_money", "0.00");
            j.add("driver_pay_info", none);
        }
        return j;
    }

    /** Fetched quantities by detail_id: those sent as [{qty, detail_id, sku_id}], else those kept, else all requested. */
    private static Map<String, Double> afsQtys(JsonObject a, String arrList) {
        Map<String, Double> q = new LinkedHashMap<>();
        JsonObject kept = obj(a, "fetched");
        for (JsonElement e : arr(a, "products")) {
            String id = s(e.getAsJsonObject(), "detail_id");
            q.put(id, kept != null && kept.has(id) ? d(kept, id) : d(e.getAsJsonObject(), "qty"));
        }
        for (JsonElement e : parseArray(arrList)) {
            JsonObject item = e.getAsJsonObject();
            for (JsonElement pe : arr(a, "products")) {
                JsonObject pr = pe.getAsJsonObject();
                if (s(item, "detail_id").equals(s(pr, "detail_id"))
                        || isEmpty(s(item, "detail_id")) && s(item, "sku_id").equals(s(pr, "sku_id"))) {
                    q.put(s(pr, "detail_id"), Math.max(0, Math.min(d(item, "qty"), d(pr, "qty"))));
                }
            }
        }
        return q;
    }

    private static double afsMoney(JsonObject a, Map<String, Double> q) {
        double sum = 0;
        for (JsonElement e : arr(a, "products")) {
            JsonObject pr = e.getAsJsonObject();
            sum += d(pr, "price") * q.get(s(pr, "detail_id"));
        }
        return round2(sum);
    }

    private JsonObject afsInfo(JsonObject a) {
        Map<String, Double> fetched = afsQtys(a, null);
        boolean waiting = "PRE_DELIVER".equals(s(a, "status"));
        JsonArray list = new JsonArray();
        double amount = 0;
        for (JsonElement e : arr(a, "products")) {
            JsonObject pr = e.getAsJsonObject();
            JsonObject j = productJson(new JsonObject(), pr, d(pr, "qty"), fetched.get(s(pr, "detail_id")), false);
            j.addProperty("afs_order_id", s(a, "afs_order_id"));
            list.add(j);
            amount += d(pr, "price") * d(pr, "qty");
        }
        double actual = afsMoney(a, fetched);
        JsonObject j = new JsonObject();
        j.add("detail_list", list);
        j.add("status_conf", conf(AFS_STATUS));
        j.add("refund_way_conf", conf(new String[][]{{"1", "原路退回"}, {"2", "退至账户余额"}}));
        j.add("sale_info", a.getAsJsonObject("sale_info").deepCopy());
        j.add("damage_info", afsDamage(a));
        j.add("address_info", addressJson(s(a, "address_id")));
        j.addProperty("refund_money_total", m2(actual));
        j.addProperty("delivered_at", s(a, "delivered_at"));
        j.addProperty("returned_at", s(a, "returned_at"));
        j.addProperty("afs_order_id", s(a, "afs_order_id"));
        j.addProperty("refund_way", s(a, "refund_way"));
        j.addProperty("amount", m2(amount));
        j.addProperty("actual_amount", m2(actual));
        j.addProperty("requested_at", s(a, "requested_at"));
        j.addProperty("status", s(a, "status"));
        j.addProperty("damage_order_id", s(a, "damage_order_id"));
        j.addProperty("refunded_money", waiting ? "0.00" : m2(actual));
        return j;
    }

    private JsonObject confirmAfs(JsonObject a, String arrList) {
        if (!"PRE_DELIVER".equals(s(a, "status"))) {
            throw new Fail(1, "该售后单已取货");
        }
        a.add("fetched", toJson(afsQtys(a, arrList)));
        a.addProperty("status", "DELIVERED");
        a.addProperty("delivered_at", now());
        return new JsonObject();
    }

    // ---------------------------------------------------------------- payments

    private JsonObject payDetail(String id) {
        JsonObject pd = payDetails.get(id);
        if (pd == null) {
            throw new Fail(1, "支付单不存在");
        }
        return pd;
    }

    private JsonObject newPay(String kind, String ref, double money, String payType, String module) {
        int n = next("pay");
        JsonObject pd = new JsonObject();
        pd.addProperty("pay_detail_id", "PD" + (80000 + n));
        pd.addProperty("pay_id", "PY" + (80000 + n));
        pd.addProperty("kind", kind);
        pd.addProperty("ref", ref);
        pd.addProperty("money", round2(money));
        pd.addProperty("pay_type", or(payType, ""));
        pd.addProperty("module", module);
        pd.addProperty("status", UNPAID);
        pd.addProperty("created_at", System.currentTimeMillis() / 1000);
        payDetails.put(s(pd, "pay_detail_id"), pd);
        return pd;
    }

    /**
     * Creates the pay detail for an order, a combined order or a route (its cash, or with pay_type "1" its recycle money).
     * An order's keeps the quantities it is paid for, the ones sent or, for a combined order, the ones last priced.
     */
    private JsonObject startPay(String me, String path, Map<String, String> p, String module) {
        String payType = p.get("pay_type");
        if (path.endsWith("paywaybill")) {
            JsonObject r = route(me, need(p, "route_id"));
            boolean recycle = "1".equals(payType);
            double money = recycle ? recycleMoneyOf(s(r, "route_id")) : num(waybillJson(r).get("money").getAsString());
            if (money <= 0) {
                throw new Fail(1, "该线路没有需要投包的金额");
            }
            return newPay(recycle ? "recycle" : "route", s(r, "route_id"), money, payType, module);
        }
        String id = path.startsWith("pay/newqfpay") ? need(p, "f_order_id") : need(p, "order_id");
        JsonObject pd;
        if (combined.containsKey(id)) {
            JsonObject f = parent(me, id);
            String skuList = or(p.get("sku_list"), s(f, "priced_sku_list"));
            Map<String, JsonObject> param = receiptParam(me, skuList);
            double money = d(f, "freight");
            for (JsonObject o : children(id)) {
                if ("shipping".equals(status(o))) {
                    money += orderMoney(o, q(o, param), aq(o, param));
                }
            }
            pd = newPay("combine", id, money, payType, module);
            pd.addProperty("sku_list", skuList);
        } else {
            JsonObject o = order(me, id);
            double money = orderMoney(o, withSkuList(o, p.get("sku_list")), withAfsList(o, p.get("afs_sku_list")));
            pd = newPay("order", s(o, "shipping_order_id"), money + d(o, "freight"), payType, module);
            pd.addProperty("sku_list", p.get("sku_list"));
            pd.addProperty("afs_sku_list", p.get("afs_sku_list"));
        }
        return pd;
    }

    /** Delivers the order or combined order a pay detail pays for, with the quantities and pay type its pay request carried. */
    private void finishPaid(JsonObject pd) {
        String payType = s(pd, "pay_type");
        String ref = s(pd, "ref");
        if ("order".equals(s(pd, "kind"))) {
            JsonObject o = orders.get(ref);
            finish(o, withSkuList(o, s(pd, "sku_list")), withAfsList(o, s(pd, "afs_sku_list")), payType);
        } else if ("combine".equals(s(pd, "kind"))) {
            Map<String, JsonObject> param = receiptParam(s(routes.get(s(combined.get(ref), "route_id")), "driver"), s(pd, "sku_list"));
            for (JsonObject o : children(ref)) {
                finish(o, q(o, param), aq(o, param), payType);
            }
        }
    }

    private static JsonObject barcode(JsonObject pd) {
        String digits = s(pd, "pay_detail_id").substring(2);
        JsonObject result = new JsonObject();
        result.addProperty("out_trade_no", s(pd, "pay_id"));
        result.addProperty("pay_type", s(pd, "pay_type"));
        result.addProperty("qrcode", "https://qr.test-driver.example/pay/" + s(pd, "pay_detail_id"));
        result.addProperty("txamt", String.valueOf(Math.round(d(pd, "money") * 100)));
        result.addProperty("syssn", "SN" + digits);
        JsonObject c = new JsonObject();
        c.addProperty("module", s(pd, "module"));
        c.addProperty("module_type", s(pd, "pay_type"));
        c.addProperty("money", m2(d(pd, "money")));
        c.addProperty("pay_detail_id", s(pd, "pay_detail_id"));
        c.addProperty("pay_id", s(pd, "pay_id"));
        c.addProperty("status", String.valueOf(i(pd, "status")));
        c.addProperty("haspayed", false);
        c.add("result", result);
        return c;
    }

    private static JsonObject lakala(JsonObject pd) {
        JsonObject c = new JsonObject();
        c.addProperty("module", "lakala");
        c.addProperty("module_type", "1");
        c.addProperty("money", d(pd, "money"));
        c.addProperty("pay_detail_id", s(pd, "pay_detail_id"));
        c.addProperty("pay_id", s(pd, "pay_id"));
        c.addProperty("status", String.valueOf(i(pd, "status")));
        return c;
    }

    /**
     * The driver pays for a damage. One answer serves both readers of this path: the QR screen
     * (BarcodePayInfoParser) and PayTask (PayInfoParser: module alipay for pay_type "1", which the
     * pay-way dialog sends for 支付宝支付, else wxpay).
     */
    private JsonObject damagePay(String me, Map<String, String> p) {
        JsonObject dm = damages.get(need(p, "damage_order_id"));
        if (dm == null || !me.equals(s(dm, "driver_id"))) {
            throw new Fail(1, "定损单不存在");
        }
        if (!"0".equals(s(dm, "pay_status"))) {
            throw new Fail(1, "该定损单无需支付");
        }
        JsonObject pd = newPay("damage", s(dm, "damage_order_id"), num(s(dm, "unpay_money")), p.get("pay_type"),
                "1".equals(p.get("pay_type")) ? "alipay" : "wxpay");
        JsonObject c = barcode(pd);
        c.addProperty("money", d(pd, "money"));
        JsonObject result = c.getAsJsonObject("result");
        result.addProperty("prepayid", "wx" + s(pd, "pay_id"));
        result.addProperty("noncestr", Long.toHexString(random.nextLong()));
        result.addProperty("sign", md5(s(pd, "pay_detail_id")).toUpperCase(Locale.US));
        result.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        result.addProperty("package", "Sign=WXPay");
        result.addProperty("appid", "wxstandin0000001");
        result.addProperty("partnerid", "1900000001");
        return c;
    }

    /** The app reports a finished POS payment: the order (or combined order) is delivered by POS and its pay detail paid. */
    private JsonObject lakalaNotify(String me, Map<String, String> p) {
        JsonObject pd = payDetail(need(p, "pay_detail_id"));
        lakalaNotices.add(record(p, me));
        pd.addProperty("pay_type", "1");
        setPayStatus(s(pd, "pay_detail_id"), PAID);
        return new JsonObject();
    }

    synchronized void setPayStatus(String payDetailId, int status) {
        JsonObject pd = payDetails.get(payDetailId);
        if (pd == null) {
            throw new IllegalArgumentException("unknown pay detail " + payDetailId);
        }
        pd.addProperty("status", status);
        if (status != PAID) {
            return;
        }
        String ref = s(pd, "ref");
        finishPaid(pd);
        switch (s(pd, "kind")) {
            case "order":
                orders.get(ref).addProperty("paid", true);
                break;
            case "combine":
                combined.get(ref).addProperty("paid", true);
                for (JsonObject o : children(ref)) {
                    o.addProperty("paid", true);
                }
                break;
            case "route":
                routes.get(ref).addProperty("goods_paid", true);
                break;
            case "recycle":
                routes.get(ref).addProperty("recycle_paid", true);
                break;
            case "damage":
                JsonObject dm = damages.get(ref);
                dm.addProperty("pay_status", "1");
                dm.addProperty("pay_money", s(dm, "unpay_money"));
                dm.addProperty("unpay_money", "0.00");
                dm.addProperty("payat", now());
                break;
        }
    }

    // ---------------------------------------------------------------- recycling

    private JsonObject recycleFor(String addressId, String routeId) {
        for (JsonObject rc : recycles) {
            if (addressId.equals(s(rc, "address_id")) && routeId.equals(s(rc, "route_id"))) {
                return rc;
            }
        }
        JsonObject rc = new JsonObject();
        rc.addProperty("recycle_id", "RC" + (60100 + next("recycle")));
        rc.addProperty("address_id", addressId);
        rc.addProperty("route_id", routeId);
        recycles.add(rc);
        return rc;
    }

    private double recycleMoneyOf(String routeId) {
        double sum = 0;
        for (JsonObject rc : recycles) {
            if (routeId.equals(s(rc, "route_id")) && b(rc, "done")) {
                sum += d(rc, "money");
            }
        }
        return round2(sum);
    }

    private JsonObject recycleInfo(String me, String addressId, String routeId) {
        JsonObject r = route(me, routeId);
        JsonObject rc = recycleFor(addressId, routeId);
        JsonObject done = obj(rc, "items");
        JsonArray list = new JsonArray();
        for (JsonObject sku : recycleSkus.values()) {
            JsonObject j = sku.deepCopy();
            j.addProperty("num", i(sku, "recyclable_num"));
            j.addProperty("real_qty", done == null ? 0 : i(done, s(sku, "recycle_sku_id")));
            list.add(j);
        }
        JsonObject c = new JsonObject();
        c.add("recycle_detail_list", list);
        c.addProperty("is_recycle", !b(rc, "done"));
        c.addProperty("recycle_id", s(rc, "recycle_id"));
        c.addProperty("status", b(rc, "done") ? "已回收" : "待回收");
        c.addProperty("money", m2(d(rc, "money")));
        c.addProperty("recycle_pay_status", b(r, "recycle_paid"));
        return c;
    }

    private JsonObject recycleMoney(String skuList) {
        JsonArray list = new JsonArray();
        double total = 0;
        for (JsonElement e : parseArray(skuList)) {
            JsonObject item = e.getAsJsonObject();
            JsonObject sku = recycleSkus.get(s(item, "recycle_sku_id"));
            if (sku == null) {
                throw new Fail(1, "回收物料不存在：" + s(item, "recycle_sku_id"));
            }
            double money = d(sku, "price") * i(item, "qty");
            total += money;
            JsonObject j = new JsonObject();
            j.addProperty("recycle_sku_id", s(sku, "recycle_sku_id"));
            j.addProperty("name", s(sku, "name"));
            j.addProperty("money", m2(money));
            j.addProperty("qty", i(item, "qty"));
            j.addProperty("unit", s(sku, "unit"));
            list.add(j);
        }
        JsonObject c = new JsonObject();
        c.add("list", list);
        c.addProperty("total", m2(total));
        return c;
    }

    private JsonObject doRecycle(String me, Map<String, String> p) {
        String routeId = need(p, "route_id");
        route(me, routeId);
        JsonObject rc = recycleFor(need(p, "address_id"), routeId);
        if (b(rc, "done")) {
            throw new Fail(1, "该超市物料已回收");
        }
        JsonObject items = new JsonObject();
        double total = 0;
        for (JsonElement e : parseArray(p.get("sku_list"))) {
            JsonObject item = e.getAsJsonObject();
            JsonObject sku = recycleSkus.get(s(item, "recycle_sku_id"));
            if (sku != null) {
                items.addProperty(s(sku, "recycle_sku_id"), i(item, "qty"));
                total += d(sku, "price") * i(item, "qty");
            }
        }
        rc.add("items", items);
        rc.addProperty("money", round2(total));
        rc.addProperty("done", true);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- version, hot fix, object store

    private JsonObject versionJson() {
        JsonObject c = new JsonObject();
        boolean newer = b(version, "is_upgrade");
        c.addProperty("url", newer ? API_URL + "download/driver-" + s(version, "version") + ".apk" : "");
        c.addProperty("is_upgrade", newer);
        c.addProperty("version", s(version, "version"));
        c.addProperty("description", s(version, "description"));
        c.addProperty("type", i(version, "type"));
        return c;
    }

    synchronized void setNewerVersion(String name, String description, int type) {
        version.addProperty("is_upgrade", true);
        version.addProperty("version", name);
        version.addProperty("description", description == null ? "" : description);
        version.addProperty("type", type);
    }

    synchronized void setSchedule(int status, long orderTime) {
        JsonObject sc = drivers.values().iterator().next().getAsJsonObject("schedule");
        sc.addProperty("status", status);
        sc.addProperty("order_time", orderTime);
    }

    synchronized void addRoutes(int count) {
        for (int k = 0; k < count; k++) {
            JsonObject r = new JsonObject();
            int n = next("route");
            r.addProperty("route_id", String.valueOf(910000 + n));
            r.addProperty("route_id_show", "XL" + (910000 + n));
            r.addProperty("driver", s(drivers.values().iterator().next(), "uid"));
            r.addProperty("created_at", System.currentTimeMillis() / 1000);
            r.addProperty("bound_seq", routes.size());
            routes.put(s(r, "route_id"), r);
        }
    }

    synchronized void copyOrder(String shippingOrderId, int count) {
        JsonObject o = orders.get(shippingOrderId);
        for (int k = 1; k <= count; k++) {
            JsonObject copy = o.deepCopy();
            copy.addProperty("shipping_order_id", shippingOrderId + "-" + k);
            copy.addProperty("order_id", s(o, "order_id") + "-" + k);
            orders.put(s(copy, "shipping_order_id"), copy);
        }
    }

    /** The bytes behind a download/ url: the offered apk or the hot-fix patch; null for anything else. */
    synchronized byte[] download(String file) {
        if (file.equals(s(hotfix, "file"))) {
            byte[] patch = patchBytes();
            if (b(hotfix, "damaged")) {
                patch[patch.length - 1] ^= 1; // changed on the way: the md5 offered is the sound file's
            }
            return patch;
        }
        if (file.startsWith("driver-") && file.endsWith(".apk")) {
            return ("PK stand-in apk " + file).getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private byte[] patchBytes() {
        return ("stand-in hot-fix patch " + i(hotfix, "versionCode")).getBytes(StandardCharsets.UTF_8);
    }

    synchronized void damagePatch() {
        hotfix.addProperty("damaged", true);
    }

    private JsonObject hotfixJson(String targetVersion) {
        JsonObject c = new JsonObject();
        c.addProperty("isOpen", b(hotfix, "isOpen"));
        if (s(hotfix, "t_VersionCode").equals(targetVersion)) {
            JsonObject patch = new JsonObject();
            patch.addProperty("url", API_URL + "download/" + s(hotfix, "file"));
            patch.addProperty("md5", md5(patchBytes()));
            patch.addProperty("versionCode", i(hotfix, "versionCode"));
            patch.addProperty("t_VersionCode", i(hotfix, "t_VersionCode"));
            c.add("patch", patch);
        }
        return c;
    }

    /** OSS signature "OSS <key id>:<base64 hmac-sha1>" of the string the client wants signed. */
    private String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(s(oss, "access_key_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return "OSS " + s(oss, "access_key_id") + ":"
                    + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String putObject(String bucket, String key, byte[] data, String contentType, String authorization) {
        String etag = md5(data).toUpperCase(Locale.US);
        objects.put(bucket + "/" + key, data);
        JsonObject put = new JsonObject();
        put.addProperty("bucket", bucket);
        put.addProperty("key", key);
        put.addProperty("size", data.length);
        put.addProperty("etag", etag);
        put.addProperty("content_type", contentType == null ? "" : contentType);
        put.addProperty("authorization", authorization == null ? "" : authorization);
        put.addProperty("time", System.currentTimeMillis() / 1000);
        objectPuts.add(put);
        return etag;
    }

    // ---------------------------------------------------------------- proof photos

    /** order/receipt/updateproof: multipart shipping_order_id, proof_time, image; the "token" header says who. */
    synchronized JsonObject proof(Map<String, String> p, String uid, String token, String fileName, byte[] image) {
        try {
            String me = s(auth(uid, token), "uid");
            JsonObject o = order(me, need(p, "shipping_order_id"));
            if (image == null || image.length == 0) {
                throw new Fail(1, "缺少参数image");
            }
            String name = "proof-" + s(o, "shipping_order_id") + "-" + next("proof");
            images.put(name, image);
            JsonArray list = arr(o, "proof_images");
            list.add(name);
            o.add("proof_images", list);
            JsonObject rec = record(p, me);
            rec.addProperty("file_name", fileName == null ? "" : fileName);
            rec.addProperty("size", image.length);
            rec.addProperty("url", IMAGE_URL + name + ".png");
            proofUploads.add(rec);
            JsonObject c = new JsonObject();
            c.addProperty("url", IMAGE_URL + name + ".png");
            return envelope(0, "ok", c);
        } catch (Fail f) {
            return envelope(f.ret, f.getMessage(), new JsonObject());
        }
    }

    /** A test sets a field of an order or a combined order, e.g. jz_flag "true" or freight "0". */
    synchronized void setOrderField(String id, String key, String value) {
        JsonObject o = orders.containsKey(id) ? orders.get(id) : combined.get(id);
        if (o == null) {
            throw new IllegalArgumentException("unknown order " + id);
        }
        o.addProperty(key, value);
    }

    synchronized String orderStatus(String shippingOrderId) {
        JsonObject o = orders.get(shippingOrderId);
        return o == null ? null : status(o);
    }

    // ---------------------------------------------------------------- helpers

    private int next(String counter) {
        int n = counters.containsKey(counter) ? counters.get(counter) + 1 : 1;
        counters.put(counter, n);
        return n;
    }

    private static JsonObject record(Map<String, String> p, String uid) {
        JsonObject rec = new JsonObject();
        if (uid != null) {
            rec.addProperty("uid", uid);
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            rec.addProperty(e.getKey(), e.getValue());
        }
        rec.addProperty("received_at", System.currentTimeMillis() / 1000);
        return rec;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = Math.min(all.size(), Math.max(0, (int) num(p.get("pn"))));
        int rn = isEmpty(p.get("rn")) ? 10 : (int) num(p.get("rn"));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, rn))));
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (isEmpty(v)) {
            throw new Fail(1, "缺少参数" + key);
        }
        return v;
    }

    private static JsonArray parseArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            throw new Fail(1, "参数格式错误");
        }
    }

    private static JsonObject toJson(Map<String, Double> q) {
        JsonObject j = new JsonObject();
        for (Map.Entry<String, Double> e : q.entrySet()) {
            j.addProperty(e.getKey(), qtyText(e.getValue()));
        }
        return j;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        return num(s(o, k));
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static boolean b(JsonObject o, String k) {
        return "true".equals(s(o, k));
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean isEmpty(String v) {
        return v == null || v.isEmpty();
    }

    static String or(String v, String fallback) {
        return isEmpty(v) ? fallback : v;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String m2(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** 2 -> "2", 2.5 -> "2.5". */
    static String qtyText(double v) {
        return new BigDecimal(String.valueOf(Math.round(v * 1000) / 1000.0)).stripTrailingZeros().toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", x & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
