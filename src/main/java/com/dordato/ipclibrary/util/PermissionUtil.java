/*
 * Checks runtime permissions through ContextCompat.
 */
package com.dordato.ipclibrary.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    /** True when every one of the permissions is granted. */
    public static boolean chkPermission(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
