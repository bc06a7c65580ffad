// STAND-IN (not the vendor's code): a small replacement of XXPermissions (the library is not served
// here), working over the platform's checkSelfPermission / requestPermissions. A request asks the
// system only for the permissions still missing, through a headless fragment of the host activity,
// then reports granted ones to onGranted and refused ones to onDenied.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public XXPermissions permission(String[] group) {
        for (String p : group) {
            permission(p);
        }
        return this;
    }

    /**
     * Unlike the library, which itself opens the all-files access settings page when
     * MANAGE_EXTERNAL_STORAGE is requested on Android 11 or later, this stub never asks for it. It
     * only checks the permission and reports it denied with doNotAskAgain true when it is not
     * held.
     */
    public void request(OnPermissionCallback callback) {
        FragmentActivity activity = fragment.requireActivity();
        List<String> toAsk = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(activity, p) && !isSpecial(p)) {
                for (String real : platformNames(p)) {
                    if (!toAsk.contains(real)) toAsk.add(real);
                }
            }
        }
        if (toAsk.isEmpty()) {
            report(activity, new ArrayList<>(permissions), callback);
            return;
        }
        RequestFragment request = new RequestFragment();
        request.onResult = () -> report(activity, new ArrayList<>(permissions), callback);
        request.toAsk = toAsk.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction().add(request, "XXPermissions").commitAllowingStateLoss();
    }

    /** Opens the app's page of the system settings, where refused permissions can be granted. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // The permissions argument is ignored and the app's details page always opens, where the
        // library picks the settings page that matches the permissions, such as all-files access.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static void report(Activity activity, List<String> asked, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : asked) {
            (isGranted(activity, p) ? granted : denied).add(p);
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        boolean doNotAskAgain = false;
        for (String p : denied) {
            if (isSpecial(p)) {
                doNotAskAgain = true;
                continue;
            }
            for (String real : platformNames(p)) {
                if (!isGranted(activity, real) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, real)) {
                    doNotAskAgain = true;
                }
            }
        }
        callback.onDenied(denied, doNotAskAgain);
    }

    /** All-files access is a settings page on Android 11+, not a runtime request. */
    private static boolean isSpecial(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    private static List<String> platformNames(String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Arrays.asList(Permission.Group.STORAGE);
        }
        return Arrays.asList(permission);
    }

    private static boolean isGranted(Context context, String permission) {
        if (isSpecial(permission)) {
            return Environment.isExternalStorageManager();
        }
        for (String real : platformNames(permission)) {
            if (ContextCompat.checkSelfPermission(context, real) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks the system once and removes itself when the answer comes. */
    public static final class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5850;
        Runnable onResult;
        String[] toAsk;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (toAsk == null) {
                // Re-created by the system without its request: nothing to answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(toAsk, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) return;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (onResult != null) onResult.run();
        }
    }
}
