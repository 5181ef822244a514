package com.priletor.saas.driver.ui.location;

import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.activity.ShippingDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Behaviour reports (LocationReporter): the order screen's confirm tap sends "recipient" and the
 * header's navigation sends "oper_map", each with the position of the last recorded fix, to the
 * stand-in's stats.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReporterTest extends StandInTest {

    @Test
    public void orderAndNavigationReportsCarryTheLastRecordedFix() {
        MainActivity main = startMain();
        LocationServicesTest.run(LocationService4Lakala.class);
        LocationServicesTest.fix(LocationManager.GPS_PROVIDER, 39.9, 116.4);
        waitFor("the fix recorded", () -> DbManager.locationCache.queryLocations() != null);

        ShippingDetailActivity.start(main, "S10001");
        ShippingDetailActivity detail = next(ShippingDetailActivity.class);
        View confirm = detail.findViewById(R.id.ship_confirm);
        waitFor("the order shown", () -> confirm.isShown() && confirm.isEnabled());
        confirm.performClick();
        waitFor("the recipient report", () -> report("recipient") != null);

        JsonObject recipient = report("recipient");
        assertEquals("210002", recipient.get("bhv_code").getAsString());
        assertEquals("O20001", recipient.getAsJsonObject("extend").get("order_id").getAsString());
        assertEquals("39.9", recipient.getAsJsonObject("object").get("latitude").getAsString());
        assertEquals("116.4", recipient.getAsJsonObject("object").get("longitude").getAsString());

        // Navigation with AMap (not installed here): reported as tried and failed.
        detail.findViewById(R.id.ship_item_map).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 0, 0);
        waitFor("the navigation report", () -> report("oper_map") != null);

        JsonObject operMap = report("oper_map");
        assertEquals("210004", operMap.get("bhv_code").getAsString());
        assertEquals("0", operMap.get("oper_src").getAsString());
        assertEquals("S10001", operMap.getAsJsonObject("object").get("waybills").getAsString());
        assertEquals("39.9", operMap.getAsJsonObject("extend").get("latitude").getAsString());
        assertEquals("A101", operMap.getAsJsonObject("extend").get("market_id").getAsString());
        assertEquals(1, operMap.getAsJsonObject("extend").get("map_type").getAsInt());
        // The stand-in's clock was reached first, so the time is a real one, not "-1".
        assertTrue(Math.abs(operMap.get("time").getAsLong() - System.currentTimeMillis()) < 60000);
    }

    /** The detail of the last report sent under this action, or null. */
    private static JsonObject report(String action) {
        List<JsonObject> stats = server.stats();
        for (int i = stats.size() - 1; i >= 0; i--) {
            if (action.equals(stats.get(i).get("action").getAsString())) {
                return JsonParser.parseString(stats.get(i).get("detail").getAsString()).getAsJsonObject();
            }
        }
        return null;
    }
}
