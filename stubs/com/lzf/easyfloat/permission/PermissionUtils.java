// Stand-in for the EasyFloat library: opens the overlay permission page and reports whether it is on.
package com.lzf.easyfloat.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lzf.easyfloat.interfaces.OnPermissionResult;

public class PermissionUtils {

    public static void requestPermission(Activity activity, OnPermissionResult result) {
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity)) {
            result.permissionResult(true);
            return;
        }
        // Only the standard overlay settings page is opened here; EasyFloat opens vendor
        // permission pages on some systems such as MIUI.
        RequestFragment f = new RequestFragment();
        f.result = result;
        activity.getFragmentManager().beginTransaction().add(f, null).commitAllowingStateLoss();
    }

    /** Starts the settings page and reports on return. */
    public static class RequestFragment extends Fragment {
        OnPermissionResult result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (result == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName())), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean open = Settings.canDrawOverlays(getActivity());
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            result.permissionResult(open);
        }
    }
}
