/*
 * Wraps runtime permission checks for one fixed set of permissions. getCheckPermission stores the
 * activity and listener, reports granted at once when every permission is held or the API level is
 * below 23, and otherwise asks the system with request code 100. The hosting activity must pass
 * its permission results to getRequestPermissionsResult, which collects the denied ones and calls
 * the stored listener. A granted outcome is cached in mIsPermissionGranted, so later checks and
 * requests return early.
 */
package org.ta.easy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

public final class PermissionApplication {
    private final String[] mPermission;
    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final int MIN_API = 23;

    /**
     * Nothing in this class sets it back to false, so once granted every later check reports
     * granted.
     */
    private boolean mIsPermissionGranted = false;

    private OnPermissionListener mListener;
    private Activity mActivity;

    public PermissionApplication(String[] permission) {
        mPermission = permission;
    }

    public boolean IsPermissionGranted() {
        return mIsPermissionGranted;
    }

    /**
     * The activity and listener are stored first because getRequestPermissionsResult and the
     * public request overload read them after the system dialog returns.
     */
    public void getCheckPermission(Activity activity, OnPermissionListener listener) {
        mListener = listener;
        mActivity = activity;

        if (mIsPermissionGranted) {
            if (listener != null)
                listener.onPermissionGranted();
            return;
        }

        if (isPermissionsEnabled(activity, mPermission)) {
            mIsPermissionGranted = true;
            if (listener != null)
                mListener.onPermissionGranted();
        } else {
            getRequestPermission(mActivity, mPermission);
        }
    }

    public boolean isPermissionsEnabled(Context context, String[] permission) {
        // Below API 23 permissions are granted at install time, so the check passes and the cached
        // flag is set as a side effect.
        if (Build.VERSION.SDK_INT < MIN_API) {
            mIsPermissionGranted = true;
            return true;
        }

        // Counts granted entries and compares the count with the array length. An empty array
        // gives 0 == 0 and counts as granted; three permissions with two granted gives 2 != 3, so
        // false.
        int permCount = 0;
        for (String perm : permission) {
            if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
                permCount += 1;
            }
        }

        return permCount == permission.length;
    }

    private void getApplicationRequestPermission(Activity activity, String[] permission) {
        ActivityCompat.requestPermissions(activity, permission, PERMISSION_REQUEST_CODE);
    }

    /**
     * getCheckPermission must have run first, because the private overload uses the activity it
     * stored.
     */
    public void getApplicationRequestPermission(String[] permission) {
        if (mIsPermissionGranted) {
            return;
        }

        getApplicationRequestPermission(mActivity, permission);
    }

    private void getRequestPermission(Activity activity, String[] permission) {
        getApplicationRequestPermission(activity, permission);
    }

    public void getRequestPermissionsResult(int requestCode, @NonNull final String[] permission, @NonNull int[] grantResults) {
        // Other request codes, an empty result array from an interrupted dialog, or a missing
        // listener are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && mListener != null) {
            // Each denied entry grows the array by one through addElement. Results {GRANTED,
            // DENIED} for {CAMERA, LOCATION} give {LOCATION}.
            String[] denied = new String[0];
            for (int i = 0; i < permission.length; i += 1) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied = addElement(denied, permission[i]);
                }
            }

            if (denied.length == 0) {
                mIsPermissionGranted = true;
                mListener.onPermissionGranted();
            } else {
                mListener.onPermissionDenied(denied);
            }
        }
    }

    private String[] addElement(String[] org, String added) {
        String[] result = Arrays.copyOf(org, org.length + 1);
        result[org.length] = added;
        return result;
    }

    public interface OnPermissionListener {
        void onPermissionGranted();
        void onPermissionDenied(String[] deniedPermissions);
    }
}
