// Stand-in for the XXPermissions library: one permission, by its platform name.
package com.hjq.permissions;

public interface IPermission {
    String getPermissionName();
}
