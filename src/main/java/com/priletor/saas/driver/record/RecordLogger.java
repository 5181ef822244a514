package com.priletor.saas.driver.record;

import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.FileUtils;
import com.priletor.saas.driver.tool.DriverRecordPath;

import java.io.File;
import java.text.ParseException;

public class RecordLogger {
    public static void log(String msg) {
        try {
            String time = DateFormatter.format(DateFormatter.now(), "yyyy-MM-dd HH:mm:ss");
            // The first 10 characters of the "yyyy-MM-dd HH:mm:ss" time are the yyyy-MM-dd part,
            // so all messages from one day go into one file.
            File logFile = new File(DriverRecordPath.getDriverRecordDir() + "/log/"+time.substring(0,10)+".txt");
            FileUtils.appendText(time+"---"+msg,logFile);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
