package com.zl.infrastructure;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CommonUtil {
    private static final String _LogTag = "CommonUtil";

    /**
     * Returns the value of the application's meta-data of that name as a String, or null when it
     * is missing.
     */
    public static String getManifestMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(_LogTag, "Get meta data failed," + e.getMessage());
            return null;
        }
    }
}
