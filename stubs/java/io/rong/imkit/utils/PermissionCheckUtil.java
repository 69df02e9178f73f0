// Stand-in for the RongCloud IM SDK (io.rong.imkit.utils.PermissionCheckUtil): checks runtime
// permissions and, when some are missing, asks for them (the caller retries later).
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionCheckUtil {
    private static final int REQUEST_CODE = 100;

    public static boolean checkPermissions(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when all are granted; otherwise the fragment asks for them and false is returned. */
    public static boolean requestPermissions(Fragment fragment, String[] permissions) {
        if (checkPermissions(fragment.getContext(), permissions)) {
            return true;
        }
        fragment.requestPermissions(permissions, REQUEST_CODE);
        return false;
    }

    /** True when all are granted; otherwise the activity asks for them and false is returned. */
    public static boolean requestPermissions(Activity activity, String[] permissions) {
        if (checkPermissions(activity, permissions)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        return false;
    }
}
