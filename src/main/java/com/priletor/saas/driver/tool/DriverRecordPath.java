package com.priletor.saas.driver.tool;

import com.elianshang.tools.MemoryUtil;

public class DriverRecordPath {

    /**
     * Path under the external storage root; the directory is not created here.
     */
    public static String getDriverRecordDir(){
        return MemoryUtil.getExternalStoragePath() + "/driverRecord";
    }
}
