package com.priletor.saas.driver.ui.fragment;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.activity.ShippingListActivity;
import com.priletor.saas.driver.ui.activity.WaveListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tab 0 against the seed: the driver's routes 900001/900002 have three shops to deliver (A101,
 * A102, A201), the combined order F30001, and the wave W7001 with two points elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipingMapsFragmentTest extends StandInTest {

    @Test
    public void showsTheShopsAndWavesOnTheMapAndInThePanel() {
        View root = loadedMap(startMain());
        assertEquals(5, map(root).getMap().getMapScreenMarkers().size());
        assertEquals("配送超市列表（共3个）", text(root, R.id.number_textview));
        RecyclerView shops = root.findViewById(R.id.shoporder_list);
        RecyclerView combined = root.findViewById(R.id.combine_shoporder_list);
        assertEquals(5, shops.getAdapter().getItemCount());

        root.findViewById(R.id.pull_bar).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_switch).getVisibility());
        root.findViewById(R.id.rl_tab_combine_map_frg).performClick();
        assertEquals(View.GONE, shops.getVisibility());
        assertEquals(View.VISIBLE, combined.getVisibility());
        // The combined order, then the waves, as the title counts them.
        assertEquals("配送超市列表（共3个）", text(root, R.id.number_textview));
        assertEquals(3, combined.getAdapter().getItemCount());
        assertEquals(2, combined.getAdapter().getItemViewType(2));

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_delivery_today, 0);
        next(WaveListActivity.class);
        // Offered only offline; its screen lists the orders the map has just kept.
        assertFalse(toolbar.getMenu().findItem(R.id.action_nonet).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_nonet, 0);
        ShippingListActivity offline = next(ShippingListActivity.class);
        assertEquals(4, ((RecyclerView) offline.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void startDispatchBeginsTheRouteAndReloads() {
        View root = loadedMap(startMain());
        View dispatch = root.findViewById(R.id.dispath_layout);
        assertEquals(View.VISIBLE, dispatch.getVisibility());
        RecyclerView shops = root.findViewById(R.id.shoporder_list);
        RecyclerView.Adapter before = shops.getAdapter();

        root.findViewById(R.id.start_dispatch).performClick();
        waitFor("the reload", () -> shops.getAdapter() != before);
        // Begun: the server no longer offers the start.
        assertEquals(View.GONE, dispatch.getVisibility());
        assertEquals(5, shops.getAdapter().getItemCount());
        // The reload's pins replace the earlier ones.
        assertEquals(5, map(root).getMap().getMapScreenMarkers().size());
    }

    /** A tapped pin narrows both lists to its own item. */
    @Test
    public void tappingAPinNarrowsBothListsToIt() {
        View root = loadedMap(startMain());
        RecyclerView shops = root.findViewById(R.id.shoporder_list);
        RecyclerView combined = root.findViewById(R.id.combine_shoporder_list);

        tap(root, 36.0872, 120.3921);      // the wave point WP1
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_switch).getVisibility());
        assertEquals(1, shops.getAdapter().getItemCount());
        assertEquals(2, shops.getAdapter().getItemViewType(0));
        root.findViewById(R.id.rl_tab_combine_map_frg).performClick();
        assertEquals("配送超市列表（共1个）", text(root, R.id.number_textview));
        assertEquals(1, combined.getAdapter().getItemCount());
        assertEquals(2, combined.getAdapter().getItemViewType(0));

        tap(root, 36.0671, 120.3826);      // pin 1, the shop A101
        assertEquals(1, shops.getAdapter().getItemCount());
        assertEquals(1, shops.getAdapter().getItemViewType(0));
        assertEquals(0, combined.getAdapter().getItemCount());
    }

    /** Tab 0 of the main screen once its load chain has run to the end. */
    public static View loadedMap(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShipingMapsFragment) {
                View root = fragment.getView();
                RecyclerView shops = root.findViewById(R.id.shoporder_list);
                waitFor("the map's data", () -> shops.getAdapter() != null);
                return root;
            }
        }
        throw new AssertionError("no map tab");
    }

    private static MapView map(View root) {
        return root.findViewById(R.id.shipping_map_view);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger on the pin at this place. */
    private static void tap(View root, double lat, double lng) {
        for (Marker marker : map(root).getMap().getMapScreenMarkers()) {
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6) {
                Point at = map(root).getMap().getProjection().toScreenLocation(marker.getPosition());
                long now = SystemClock.uptimeMillis();
                map(root).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
                map(root).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        fail("no pin at " + lat + "," + lng);
    }
}
