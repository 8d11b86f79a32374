// Stand-in for the Bmob backend SDK (in-process): keeps the application id given at start-up.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    static final String DEFAULT_APP_ID = "standin-app";
    private static volatile String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    /** The id given to initialize, or the default configuration's id. */
    public static String getApplicationId() {
        return appId != null ? appId : DEFAULT_APP_ID;
    }
}
