// Stand-in for the Tencent MTA SDK's StatisticsDataAPI (com.tencent.mta.track): the visual tracking entry point.
// Nothing is tracked here; instance(Context) makes and keeps one object for the application.
package com.tencent.mta.track;

import android.content.Context;

public class StatisticsDataAPI {

    private static StatisticsDataAPI s_instance;

    private final Context m_context;

    private StatisticsDataAPI(Context context) {
        m_context = context;
    }

    public static synchronized StatisticsDataAPI instance(Context context) {
        if (s_instance == null) {
            s_instance = new StatisticsDataAPI(context == null ? null : context.getApplicationContext());
        }
        return s_instance;
    }

    public Context getContext() {
        return m_context;
    }
}
