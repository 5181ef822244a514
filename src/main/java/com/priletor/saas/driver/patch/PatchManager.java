/*
 * Checks for, downloads, verifies and applies a patch file for the running app. checkPatch starts
 * a PatchCheckTask, and its callbacks either reuse the PatchInfo stored in PatchStore or store a
 * new one before passing it to loadPatch. loadPatch rejects a disabled, absent or
 * version-mismatched patch, downloads the file when it is missing or its MD5 differs, and applies
 * it through PatchLoader. Shared state is the two task fields, each cancelled before it is
 * replaced, and the PatchStore entry.
 */
package com.priletor.saas.driver.patch;

import android.text.TextUtils;
import android.util.Log;

import com.elianshang.tools.HashUtil;
import com.elianshang.tools.MemoryUtil;
import com.hotfix.core.PatchLoader;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.asyn.FileDownloadTask;
import com.priletor.saas.driver.asyn.PatchCheckTask;
import com.priletor.saas.driver.bean.PatchInfo;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.tool.ActivityUtil;

import java.io.File;

public class PatchManager {

    private static PatchManager instance;

    private PatchCheckTask patchTask;

    private FileDownloadTask downloadTask;

    private PatchManager() {

    }

    /**
     * Lazy singleton; synchronized so that two threads making the first call cannot create two
     * instances.
     */
    public static synchronized PatchManager getInstance() {
        if (instance == null) {
            instance = new PatchManager();
        }
        return instance;
    }

    // Local file name: <md5>_<last segment of the download url>
    private String getPatchPath (PatchInfo.Patch patch) {
        // Example: MD5 abc and a URL ending in /files/fix.jar give
        // <root>/driver/patch/abc_fix.jar. With no slash in the URL, lastIndexOf returns -1, so
        // the whole URL becomes the suffix; fileUrl must not be null.
        return MemoryUtil.getStorageRoot() + "/driver/patch/" + patch.getFileMD5() + "_" + patch.getFileUrl().substring(patch.getFileUrl().lastIndexOf("/") + 1);
    }

    private void deletePatch(PatchInfo info) {
        if (info != null && info.getPatch() != null) {
            PatchInfo.Patch patch = info.getPatch();
            File file = new File(getPatchPath(patch));
            if (file.exists()) {
                file.delete();
            }
            // Clears the stored info as well, so a later onNoPatch gets null and loadPatch stops
            // at its first guard.
            PatchStore.getInstance().setPatchInfo(null);
        }
    }

    /**
     * Each branch runs onFinish once when it is done; on the download path that happens only in
     * the listener callbacks.
     */
    private void loadPatch(final PatchInfo info, final Runnable onFinish) {
        if (info == null || !info.isOpen() || info.getPatch() == null) {
            Log.e("patchlog", "补丁接口异常，或者没有补丁，或者补丁功能不开放");
            if (onFinish != null) {
                onFinish.run();
            }
            return;
        }
        final PatchInfo.Patch patch = info.getPatch();
        final String filePath = getPatchPath(patch);;
        final File file = new File(filePath);
        // Any difference from the installed version code, higher or lower, discards both the patch
        // file and the stored info.
        if (patch.getTargetVersion() != ActivityUtil.getVersionCode(BaseApplication.getInstance())) {
            Log.e("patchlog", "不是当前版本的补丁，删除补丁");
            deletePatch(info);
            if (onFinish != null) {
                onFinish.run();
            }
            return;
        }

        // Skips the download only when the file exists and its MD5 matches, so a partial or stale
        // file is fetched again to the same path.
        if (!file.exists() || !TextUtils.equals(HashUtil.getFileMd5(file), patch.getFileMD5())) {
            Log.e("patchlog", "开始下载补丁....");
            // Cancels an earlier download first, so downloadTask only ever holds the newest task.
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
            downloadTask = new FileDownloadTask(patch.getFileUrl(), filePath, new FileDownloadTask.DownloadListener() {
                @Override
                public void onSuccess() {
                    Log.e("patchlog", "补丁下载成功!");
                    if (!file.exists()) {
                        Log.e("patchlog", "文件不存在");
                        if (onFinish != null) {
                            onFinish.run();
                        }
                        return ;
                    }
                    // Rechecks the hash after download; a mismatch deletes the file and stored
                    // info instead of applying the patch.
                    if (!TextUtils.equals(HashUtil.getFileMd5(file), patch.getFileMD5())) {
                        Log.e("patchlog", "补丁md5值不同,删除补丁");
                        deletePatch(info);
                        if (onFinish != null) {
                            onFinish.run();
                        }
                        return;
                    }
                    // 本地下载成功后，才能进行加载
                    Log.e("patchlog", "加载补丁");
                    PatchLoader.init(BaseApplication.getInstance());
                    PatchLoader.applyPatch(BaseApplication.getInstance(), filePath);
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }

                @Override
                public void onFailure() {
                    Log.e("patchlog", "补丁下载失败----");
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            });
            downloadTask.execute(0);
        } else { // 已下载过补丁，则直接加载补丁
            Log.e("patchlog", "补丁文件已下载，从本地加载补丁");
            PatchLoader.init(BaseApplication.getInstance());
            PatchLoader.applyPatch(BaseApplication.getInstance(), filePath);
            if (onFinish != null) {
                onFinish.run();
            }
        }
    }

    public void checkPatch(final Runnable onFinish) {
        if (patchTask != null) {
            patchTask.cancel(true);
        }
        patchTask = new PatchCheckTask(new PatchCheckTask.PatchListener() {
            @Override
            public void onNoPatch() {
                PatchInfo info = PatchStore.getInstance().getPatchInfo();
                loadPatch(info, onFinish);
            }

            @Override
            public void onPatchAvailable(PatchInfo info) {
                // Stored before loading, so a later check that reports no patch can reuse this
                // info.
                PatchStore.getInstance().setPatchInfo(info);
                loadPatch(info, onFinish);
            }
        });
        patchTask.execute(0);
    }

    /**
     * Cancels both tasks but keeps the references.
     */
    public void cancelTasks() {
        if (patchTask != null) {
            patchTask.cancel(true);
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }
}
