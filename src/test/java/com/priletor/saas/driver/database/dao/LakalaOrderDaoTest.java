package com.priletor.saas.driver.database.dao;

import com.priletor.saas.driver.bean.LakalaSuccessOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * t_lakalapos through LakalaOrderDao: unreported POS payments keyed by order id.
 */
@RunWith(RobolectricTestRunner.class)
public class LakalaOrderDaoTest {

    @Test
    public void saveContainsQueryDelete() {
        LakalaOrderDao dao = new LakalaOrderDao(RuntimeEnvironment.getApplication());

        dao.save(new LakalaSuccessOrder("D1", "T1", "9.90", "O1", "A1", "{\"lat\":1}"));
        dao.save(new LakalaSuccessOrder("D2", "T2", "5.00", "O2", "A2", null));
        // Saving O1 again replaces it.
        dao.save(new LakalaSuccessOrder("D1", "T1b", "9.90", "O1", "A1", "{\"lat\":1}"));

        assertTrue(dao.contains("O1"));
        assertFalse(dao.contains("O3"));
        ArrayList<LakalaSuccessOrder> all = dao.queryAll();
        assertEquals(2, all.size());
        LakalaSuccessOrder first = all.get(0).getOrderId().equals("O1") ? all.get(0) : all.get(1);
        assertEquals("D1", first.getDetailId());
        assertEquals("T1b", first.getTransId());
        assertEquals("9.90", first.getMoney());
        assertEquals("A1", first.getAddressId());
        assertEquals("{\"lat\":1}", first.getPosition());

        dao.delete("O1");
        assertFalse(dao.contains("O1"));
        assertEquals(1, dao.queryAll().size());
    }
}
