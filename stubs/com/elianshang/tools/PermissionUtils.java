// Stand-in for the maker's utility library com.elianshang.tools: runtime permissions through
// Android (ActivityCompat), the result handed to the activity's PermissionListener.
package com.elianshang.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public interface PermissionListener {
        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for all the permissions. When Android says a rationale should be shown, the rationale
     * dialog comes first: its positive button asks, its negative one calls onNegative.
     */
    public static void requestPermissions(final Activity activity, String rationale, int positiveRes, int negativeRes,
                                          DialogInterface.OnClickListener onNegative, final int requestCode,
                                          boolean cancelable, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(cancelable)
                .setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(negativeRes, onNegative)
                .show();
    }

    /**
     * Splits the result into the granted and the denied permissions and tells the listener of
     * each non-empty list. Receivers that are no PermissionListener are left alone.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object receiver) {
        if (!(receiver instanceof PermissionListener)) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionListener listener = (PermissionListener) receiver;
        if (!granted.isEmpty()) {
            listener.onPermissionsGranted(granted);
        }
        if (!denied.isEmpty()) {
            listener.onPermissionsDenied(denied);
        }
    }
}
