package com.priletor.saas.driver.tool;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.activity.ShippingDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.click;
import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.latestDialog;
import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.message;
import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.openOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Navigation to a shop through NavigationHelper, from the map tab's shop list and from an order's
 * detail, and the attempt reported to home/statistics/appreport.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationHelperTest extends StandInTest {

    private static final String AMAP = "com.autonavi.minimap", BAIDU = "com.baidu.BaiduMap";

    @Test
    public void amapOnlyNavigatesAtOnce() {
        install(AMAP);
        MainActivity main = startMain();
        tapNavigate(main);

        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals("androidamap://navi?sourceApplication=司机MAX&poiname=&lat=36.0671&lon=120.3826&dev=0&style=2",
                navi.getDataString());
        JsonObject report = operMap();
        assertEquals("1", report.get("oper_src").getAsString());
        assertEquals(1, report.getAsJsonObject("extend").get("map_type").getAsInt());
        assertEquals("A101", report.getAsJsonObject("extend").get("market_id").getAsString());
        assertEquals("S10001,S10004", report.getAsJsonObject("object").get("waybills").getAsString());
    }

    @Test
    public void chooserOpensBaidu() {
        install(AMAP);
        install(BAIDU);
        ShippingDetailActivity detail = openOrder(startMain(), "O20002");
        detail.findViewById(R.id.ship_item_map).performClick();
        pick(latestDialog(), 1);

        Intent navi = shadowOf(detail).getNextStartedActivity();
        assertEquals(BAIDU, navi.getPackage());
        assertEquals("bdapp://map/geocoder?location=36.0702,120.3911&coord_type=gcj02&src=司机MAX", navi.getDataString());
        JsonObject report = operMap();
        assertEquals("1", report.get("oper_src").getAsString());
        assertEquals(2, report.getAsJsonObject("extend").get("map_type").getAsInt());
        assertEquals("S10002", report.getAsJsonObject("object").get("waybills").getAsString());
    }

    @Test
    public void withoutTheAppTheWebPageIsOffered() {
        MainActivity main = startMain();
        tapNavigate(main);
        pick(latestDialog(), 0);
        assertEquals("您尚未安装高德地图，是否打开网页版高德地图？", message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("http://wap.amap.com/", shadowOf(main).getNextStartedActivity().getDataString());
        JsonObject report = operMap();
        assertEquals("0", report.get("oper_src").getAsString());
        assertEquals(1, report.getAsJsonObject("extend").get("map_type").getAsInt());
    }

    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Taps "导航" on the first shop of the map tab's list (惠民超市, A101). */
    private static void tapNavigate(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.shoporder_list);
        waitFor("the map tab's shop orders", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.tomap).performClick();
    }

    private static void pick(AlertDialog chooser, int item) {
        ListView items = chooser.getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The oper_map event (210004) the stand-in's stats received. */
    private static JsonObject operMap() {
        waitFor("the navigation reported", () -> find(server.stats()) != null);
        return JsonParser.parseString(find(server.stats()).get("detail").getAsString()).getAsJsonObject();
    }

    private static JsonObject find(List<JsonObject> stats) {
        for (JsonObject stat : stats) {
            if ("oper_map".equals(stat.get("action").getAsString())) {
                assertEquals("210004", stat.get("pid").getAsString());
                return stat;
            }
        }
        return null;
    }
}
