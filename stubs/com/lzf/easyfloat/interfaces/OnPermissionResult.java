// Stand-in for the EasyFloat library: whether the overlay permission is on.
package com.lzf.easyfloat.interfaces;

public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
