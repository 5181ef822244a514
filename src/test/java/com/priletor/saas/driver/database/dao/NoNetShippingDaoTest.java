package com.priletor.saas.driver.database.dao;

import com.priletor.saas.driver.bean.NoNetShippingBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * t_nonet_orders through NoNetShippingDao: the proof state kept in voucher_type.
 */
@RunWith(RobolectricTestRunner.class)
public class NoNetShippingDaoTest {

    @Test
    public void saveStateQueryDelete() {
        NoNetShippingDao dao = new NoNetShippingDao(RuntimeEnvironment.getApplication());

        assertEquals("0", dao.getState("unknown"));

        dao.save("Shop A", "S1", "001");
        assertEquals("0", dao.getState("S1"));

        dao.updateState("S1", "1");
        // Saving a known shipment again keeps its state.
        dao.save("Shop A2", "S1", "001b");
        assertEquals("1", dao.getState("S1"));

        List<NoNetShippingBean> all = dao.queryAll();
        assertEquals(1, all.size());
        assertEquals("Shop A2", all.get(0).getShopName());
        assertEquals("S1", all.get(0).getOrderId());
        assertEquals("1", all.get(0).getVoucherType());
        assertEquals("001b", all.get(0).getOrderIdShow());

        dao.delete("S1");
        assertTrue(dao.queryAll().isEmpty());
        assertEquals("0", dao.getState("S1"));
    }
}
