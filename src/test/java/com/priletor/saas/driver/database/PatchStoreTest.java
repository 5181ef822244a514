package com.priletor.saas.driver.database;

import com.priletor.saas.driver.bean.User;
import com.priletor.saas.driver.record.RecordItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What PatchStore keeps comes back as it was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class PatchStoreTest {

    @Test
    public void userRoundTripAndClear() {
        User user = new User();
        user.setUid("u1");
        user.setToken("t1");
        user.setUsername("driver01");
        user.setName("张三");
        user.setCellphone("13800000000");
        user.setStatus("1");
        user.setJsonData("{\"uid\":\"u1\"}");

        PatchStore.getInstance().save(user);
        User saved = PatchStore.getInstance().getUser();

        assertEquals("u1", saved.getUid());
        assertEquals("t1", saved.getToken());
        assertEquals("driver01", saved.getUsername());
        assertEquals("张三", saved.getName());
        assertEquals("13800000000", saved.getCellphone());
        assertEquals("1", saved.getStatus());
        assertEquals("{\"uid\":\"u1\"}", saved.getJsonData());

        PatchStore.getInstance().clearUser();
        assertNull(PatchStore.getInstance().getUser());
    }

    @Test
    public void credentialsRoundTrip() {
        PatchStore.getInstance().saveCredentials("ENCPHONE", "ENCPWD");

        assertEquals("ENCPHONE", PatchStore.getInstance().getSavedPhone());
    }

    @Test
    public void recordsRoundTrip() {
        RecordItem item = new RecordItem();
        item.setFileName("f1");
        item.setFilePath("/tmp/f1");
        item.setWaybillNo("W1");
        item.setStartTime(1000L);
        item.setStatus(2);
        item.setAddTap(true);

        PatchStore.saveRecord(item);
        HashMap<String, RecordItem> records = PatchStore.getRecords();

        RecordItem saved = records.get("f1");
        assertEquals("/tmp/f1", saved.getFilePath());
        assertEquals("W1", saved.getWaybillNo());
        assertEquals(1000L, saved.getStartTime());
        assertEquals(2, saved.getStatus());
        assertTrue(saved.isAddTap());

        PatchStore.deleteRecord(item);
        assertFalse(PatchStore.getRecords().containsKey("f1"));
    }
}
