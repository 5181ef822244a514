package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.Waybill;
import com.priletor.saas.driver.bean.WaybillList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WaybillListParser on the envelope order/route/getlist answers with.
 */
@RunWith(RobolectricTestRunner.class)
public class WaybillListParserTest {

    @Test
    public void readsRouteListAndTotal() throws Exception {
        String body = "{\"ret\":0,\"msg\":\"ok\",\"content\":{\"total\":7,\"route_list\":["
                + "{\"route_id\":\"R1\",\"route_id_show\":\"No.1\",\"trans_status\":2,\"money\":\"12.50\","
                + "\"is_over\":true,\"created_at\":1500000000,\"receiptCount\":3},"
                + "{\"route_id_show\":\"no id\"},"
                + "{\"route_id\":\"R2\",\"trans_status\":1}]}}";
        WaybillListParser parser = new WaybillListParser();

        assertTrue(parser.check(body));
        WaybillList list = (WaybillList) parser.parseData(body);

        // The entry without route_id is dropped; total is the server's count.
        assertEquals(2, list.size());
        assertEquals(7, list.getTotal());
        Waybill first = list.get(0);
        assertEquals("R1", first.getWaybillNo());
        assertEquals("No.1", first.getWaybillNoShow());
        assertEquals(2, first.getTransStatus());
        assertEquals("12.50", first.getMoney());
        assertTrue(first.isOver());
        assertEquals(1500000000L, first.getCreateAt());
        assertEquals("R2", list.get(1).getWaybillNo());
        assertFalse(list.get(1).isOver());
    }

    @Test
    public void emptyRouteListGivesNull() throws Exception {
        String body = "{\"ret\":0,\"msg\":\"ok\",\"content\":{\"total\":0,\"route_list\":[]}}";
        WaybillListParser parser = new WaybillListParser();

        assertTrue(parser.check(body));
        assertNull(parser.parseData(body));
    }
}
