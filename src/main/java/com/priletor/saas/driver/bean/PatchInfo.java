/*
 * Holds an open flag, a raw JSON string and a nested Patch record with a target version, a patch
 * version, a file checksum string, a local path and a download URL. Every member is a plain
 * accessor, and nothing here fetches, verifies or applies a patch. toString returns jsonData as it
 * is, so it is null until setJsonData runs.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class PatchInfo implements BaseBean {


    private boolean isOpen;
    /**
     * Kept separately from the parsed fields. Setting it does not fill patch or isOpen, nor the
     * reverse.
     */
    private String jsonData;
    private Patch patch;

    public PatchInfo() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    @Override
    public String getDataKey() {
        return null;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public Patch getPatch() {
        return patch;
    }

    public void setPatch(Patch patch) {
        this.patch = patch;
    }

    /**
     * Unlike the outer class, it does not implement BaseBean. Its int versions default to 0 and
     * its strings to null until set.
     */
    public static class Patch {
        private int targetVersion;
        private int version;
        /**
         * Stored exactly as given. Nothing in this class computes it or compares it with a file.
         */
        private String fileMD5;
        private String filePath;
        private String fileUrl;

        public Patch() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        public int getTargetVersion() {
            return targetVersion;
        }

        public void setTargetVersion(int targetVersion) {
            this.targetVersion = targetVersion;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getFileMD5() {
            return fileMD5;
        }

        public void setFileMD5(String fileMD5) {
            this.fileMD5 = fileMD5;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getJsonData() {
        return jsonData;
    }

    @Override
    public String toString() {
        return jsonData;
    }
}
