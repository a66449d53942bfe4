package com.melletia.gb;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    public static boolean checkPermissions(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result comes back through the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True only when every result is granted. An empty result, as from a cancelled request, is
     * false.
     */
    public static boolean verifyPermission(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // These act on the running AppActivity.
    public static boolean checkPermission(String permission) {
        return checkPermissions(AppActivity.getActivity(), permission);
    }

    public static void requestPermission(String permission, int requestCode) {
        requestPermissions(AppActivity.getActivity(), new String[]{permission}, requestCode);
    }
}
