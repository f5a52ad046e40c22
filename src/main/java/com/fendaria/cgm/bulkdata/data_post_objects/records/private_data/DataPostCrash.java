package com.fendaria.cgm.bulkdata.data_post_objects.records.private_data;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;
import com.fendaria.cgm.model.CrashLog;

/**
 * The text of one crash log. DataPostCrashRecord posts it gzipped and base64-encoded.
 */
public class DataPostCrash extends Jsonifiable {
    private String AppVersion;
    private String StackTrace;
    private String ThreadDump;

    public DataPostCrash(CrashLog crashLog) {
        AppVersion = crashLog.getAppVersion();
        StackTrace = crashLog.getStackTrace();
        ThreadDump = crashLog.getThreadDump();
    }
}
