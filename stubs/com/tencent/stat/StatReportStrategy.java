// Stand-in for the Tencent MTA SDK's StatReportStrategy (com.tencent.stat): when statistics would be sent.
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT,
    BATCH,
    APP_LAUNCH,
    PERIOD
}
