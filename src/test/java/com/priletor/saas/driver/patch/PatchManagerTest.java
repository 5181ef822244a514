package com.priletor.saas.driver.patch;

import android.os.Environment;

import com.elianshang.tools.HashUtil;
import com.hotfix.core.PatchLoader;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.database.PatchStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The hot-fix patch checked at start: downloaded, its MD5 checked, then handed to the loader.
 */
@RunWith(RobolectricTestRunner.class)
public class PatchManagerTest extends StandInTest {

    @Test
    public void patchForThisVersionIsDownloadedCheckedAndApplied() throws Exception {
        int before = PatchLoader.getAppliedPatches().size();
        startApp();
        waitFor("the patch applied", () -> PatchLoader.getAppliedPatches().size() > before);

        List<String> applied = PatchLoader.getAppliedPatches();
        File patch = new File(applied.get(applied.size() - 1));
        String md5 = PatchStore.getInstance().getPatchInfo().getPatch().getFileMD5();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "driver/patch/" + md5 + "_patch-2.jar"), patch);
        assertEquals(md5, HashUtil.getFileMd5(patch));
        assertEquals("stand-in hot-fix patch 2", new String(Files.readAllBytes(patch.toPath()), StandardCharsets.UTF_8));
        assertSame(BaseApplication.getInstance(), PatchLoader.getContext());
    }

    @Test
    public void patchWithWrongMd5IsRejectedAndDeleted() {
        server.damagePatch();
        int before = PatchLoader.getAppliedPatches().size();
        startApp();
        waitFor("the md5 check", () -> ShadowLog.getLogsForTag("patchlog").stream()
                .anyMatch(log -> log.msg.equals("补丁md5值不同,删除补丁")));

        assertEquals(before, PatchLoader.getAppliedPatches().size());
        assertNull(PatchStore.getInstance().getPatchInfo());
        File dir = new File(Environment.getExternalStorageDirectory(), "driver/patch");
        String[] left = dir.list();
        assertFalse(String.valueOf(left == null ? null : String.join(",", left)), left != null && left.length > 0);
    }
}
