// Stand-in for the Tencent MTA SDK's StatConfig (com.tencent.stat): keeps the statistics settings the app makes.
// Nothing is sent anywhere; with debug on, StatService logs the events it is given.
package com.tencent.stat;

public class StatConfig {

    private static boolean s_tLinkStatus;
    private static boolean s_debugEnable;
    private static StatReportStrategy s_strategy = StatReportStrategy.APP_LAUNCH;
    private static boolean s_reportEventsByOrder = true;
    private static boolean s_autoExceptionCaught = true;
    private static int s_sendPeriodMinutes = 24 * 60;

    public static void setTLinkStatus(boolean on) {
        s_tLinkStatus = on;
    }

    public static boolean isTLinkStatus() {
        return s_tLinkStatus;
    }

    public static void setDebugEnable(boolean on) {
        s_debugEnable = on;
    }

    public static boolean isDebugEnable() {
        return s_debugEnable;
    }

    /**
     * Only stored here, while in the real SDK the strategy decides when collected statistics are
     * uploaded: at once, in batches, at launch or each send period.
     */
    public static void setStatSendStrategy(StatReportStrategy strategy) {
        s_strategy = strategy;
    }

    public static StatReportStrategy getStatSendStrategy() {
        return s_strategy;
    }

    public static void setReportEventsByOrder(boolean byOrder) {
        s_reportEventsByOrder = byOrder;
    }

    public static boolean isReportEventsByOrder() {
        return s_reportEventsByOrder;
    }

    public static void setAutoExceptionCaught(boolean on) {
        s_autoExceptionCaught = on;
    }

    public static boolean isAutoExceptionCaught() {
        return s_autoExceptionCaught;
    }

    public static void setSendPeriodMinutes(int minutes) {
        s_sendPeriodMinutes = minutes;
    }

    public static int getSendPeriodMinutes() {
        return s_sendPeriodMinutes;
    }
}
