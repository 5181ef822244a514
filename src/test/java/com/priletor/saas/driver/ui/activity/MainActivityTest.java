package com.priletor.saas.driver.ui.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.ui.fragment.MyFragment;
import com.priletor.saas.driver.ui.fragment.ShipedListFragment;
import com.priletor.saas.driver.ui.fragment.ShipingMapsFragment;
import com.priletor.saas.driver.ui.fragment.WaybillListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its four tabs and leaving it with back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {

    @Test
    public void tabsSwitchAndShowOnlyTheChosenOne() {
        MainActivity main = startMain();
        assertShown(main, R.id.tab_shipping_map, ShipingMapsFragment.class);

        tap(main, R.id.tab_waybill);
        assertShown(main, R.id.tab_waybill, WaybillListFragment.class);
        tap(main, R.id.tab_shipped);
        assertShown(main, R.id.tab_shipped, ShipedListFragment.class);
        tap(main, R.id.tab_my);
        assertShown(main, R.id.tab_my, MyFragment.class);
        // Back to tabs visited before.
        tap(main, R.id.tab_shipping_map);
        assertShown(main, R.id.tab_shipping_map, ShipingMapsFragment.class);
        tap(main, R.id.tab_waybill);
        assertShown(main, R.id.tab_waybill, WaybillListFragment.class);
    }

    @Test
    public void backTwiceWithinASecondExits() {
        MainActivity main = startMain();

        main.onBackPressed();
        assertEquals("再次点击将退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press after more than a second only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再次点击将退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(MainActivity main, int tab, Class<? extends Fragment> shown) {
        for (int id : new int[]{R.id.tab_shipping_map, R.id.tab_waybill, R.id.tab_shipped, R.id.tab_my}) {
            assertEquals(id == tab, main.findViewById(id).isSelected());
        }
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertEquals(fragment.getClass().getSimpleName(), fragment.getClass() == shown, fragment.isVisible());
        }
    }
}
