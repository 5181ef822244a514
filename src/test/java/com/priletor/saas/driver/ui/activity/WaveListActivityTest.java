package com.priletor.saas.driver.ui.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.bean.WaveCollectBean;
import com.priletor.saas.driver.database.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import static com.priletor.saas.driver.ui.fragment.ShipingMapsFragmentTest.loadedMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's waves from the map tab's menu; the seed driver has the wave W7001 with three items to load. */
@RunWith(RobolectricTestRunner.class)
public class WaveListActivityTest extends StandInTest {

    @Test
    public void aWavesChecklistIsFetchedOnceAndKeepsItsChecks() {
        MainActivity main = startMain();
        // Yesterday's wave, still in the store but no longer on the server.
        WaveCollectBean.CollectBean old = new WaveCollectBean.CollectBean();
        old.setCode("6900000000000");
        old.setName("旧货品");
        old.setQty("1");
        DbManager.waveCache.saveCollections("W6999", Collections.singletonList(old));

        assertEquals(Collections.singletonList("W6999"), DbManager.waveCache.listWaveIds());

        WaveListActivity waves = openWaves(main);
        assertTrue(DbManager.waveCache.listWaveIds().isEmpty());

        RecyclerView items = openChecklist(waves);
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals(3, DbManager.waveCache.listCollections("W7001").size());
        CheckBox first = row(items, 0).findViewById(R.id.cb_got_item_collect);
        first.performClick();
        assertEquals(Collections.singletonList("W7001"), DbManager.waveCache.listWaveIds());

        // Reopened from the store, with the check; the store lists checked items last.
        RecyclerView again = openChecklist(waves);
        assertEquals(3, again.getAdapter().getItemCount());
        View loaded = row(again, 2);
        assertEquals("可口可乐 330ml*24", ((TextView) loaded.findViewById(R.id.tv_name_item_collect)).getText().toString());
        assertTrue(((CheckBox) loaded.findViewById(R.id.cb_got_item_collect)).isChecked());
        assertFalse(((CheckBox) row(again, 0).findViewById(R.id.cb_got_item_collect)).isChecked());
    }

    /** A toggled row shows its new state when it is bound again. */
    @Test
    public void aToggledRowKeepsItsStateWhenRebound() {
        RecyclerView items = openChecklist(openWaves(startMain()));
        ((CheckBox) row(items, 1).findViewById(R.id.cb_got_item_collect)).performClick();
        items.getAdapter().notifyDataSetChanged();
        View row = row(items, 1);
        assertTrue(((CheckBox) row.findViewById(R.id.cb_got_item_collect)).isChecked());
        assertEquals("取消", ((TextView) row.findViewById(R.id.cb_got_item_collect)).getText().toString());
    }

    private static WaveListActivity openWaves(MainActivity main) {
        Toolbar toolbar = loadedMap(main).findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_delivery_today, 0);
        WaveListActivity waves = next(WaveListActivity.class);
        RecyclerView list = waves.findViewById(R.id.recyclerView);
        waitFor("the waves", () -> list.getAdapter().getItemCount() == 1);
        return waves;
    }

    private static RecyclerView openChecklist(WaveListActivity waves) {
        row(waves.findViewById(R.id.recyclerView), 0).performClick();
        WaveCollectActivity checklist = next(WaveCollectActivity.class);
        RecyclerView items = checklist.findViewById(R.id.recyclerView);
        waitFor("the checklist", () -> items.getAdapter().getItemCount() == 3);
        return items;
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
