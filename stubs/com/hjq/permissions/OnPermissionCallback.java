// Stand-in for the XXPermissions library: the names granted and denied after a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onResult(List<String> granted, List<String> denied);
}
