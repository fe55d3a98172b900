// Stand-in for the XXPermissions library: asks the platform (runtime dialog or settings page) and reports granted and denied.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    private final Context mContext;
    private final List<String> mNames = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(androidx.fragment.app.Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(IPermission permission) {
        mNames.add(permission.getPermissionName());
        return this;
    }

    /**
     * Unlike XXPermissions, which in debug builds throws when a requested permission is not
     * declared in the manifest, this stub checks nothing against the manifest and asks for
     * whatever names were added.
     */
    public void request(OnPermissionCallback callback) {
        if (mContext instanceof Activity && !isGranted(mContext, mNames)) {
            RequestFragment f = new RequestFragment();
            f.names = mNames;
            f.callback = callback;
            ((Activity) mContext).getFragmentManager().beginTransaction().add(f, null).commitAllowingStateLoss();
            return;
        }
        for (String name : mNames) {
            if (isSpecial(name) && !isGranted(mContext, name)) {
                mContext.startActivity(settingsIntent(mContext, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
        }
        report(mContext, mNames, callback);
    }

    public static boolean isGrantedPermission(Context context, IPermission... permissions) {
        for (IPermission p : permissions) {
            if (!isGranted(context, p.getPermissionName())) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDoNotAskAgainPermission(Activity activity, IPermission permission) {
        return isDoNotAskAgainPermissions(activity, Arrays.asList(permission.getPermissionName()));
    }

    public static boolean isDoNotAskAgainPermissions(Activity activity, List<String> names) {
        for (String name : names) {
            if (!isSpecial(name) && !isGranted(activity, name) && Build.VERSION.SDK_INT >= 23
                    && !activity.shouldShowRequestPermissionRationale(name)) {
                return true;
            }
        }
        return false;
    }

    public static void startPermissionActivity(Context context, List<String> names) {
        String name = names == null || names.isEmpty() ? "" : names.get(0);
        Intent intent = isSpecial(name) ? settingsIntent(context, name)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isSpecial(String name) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name) || Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(name);
    }

    private static Intent settingsIntent(Context context, String name) {
        String action = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name) ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                : Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;
        return new Intent(action, Uri.parse("package:" + context.getPackageName()));
    }

    private static boolean isGranted(Context context, String name) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name)) {
            return Settings.canDrawOverlays(context);
        }
        // This stub reads only the all-files-access state for this name, whereas XXPermissions
        // treats it as the older read and write external storage permissions on Android versions
        // before 11.
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(name)) {
            return Environment.isExternalStorageManager();
        }
        return context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isGranted(Context context, List<String> names) {
        for (String name : names) {
            if (!isGranted(context, name)) {
                return false;
            }
        }
        return true;
    }

    private static void report(Context context, List<String> names, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String name : names) {
            (isGranted(context, name) ? granted : denied).add(name);
        }
        callback.onResult(granted, denied);
    }

    /** Runs the platform's requests for one call and reports when every answer is in. */
    public static class RequestFragment extends Fragment {
        List<String> names;
        OnPermissionCallback callback;
        private int pending;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            List<String> runtime = new ArrayList<>();
            for (String name : names) {
                if (isGranted(getActivity(), name)) {
                    continue;
                }
                if (isSpecial(name)) {
                    pending++;
                    startActivityForResult(settingsIntent(getActivity(), name), 1);
                } else {
                    runtime.add(name);
                }
            }
            if (!runtime.isEmpty()) {
                pending++;
                requestPermissions(runtime.toArray(new String[0]), 2);
            }
            if (pending == 0) {
                done();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (--pending == 0) {
                done();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (--pending == 0) {
                done();
            }
        }

        private void done() {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            report(activity, names, callback);
        }
    }
}
