// Stand-in for the EasyFloat library: tells a MIUI system by its version property.
package com.lzf.easyfloat.permission.rom;

public final class RomUtils {
    public static final RomUtils INSTANCE = new RomUtils();

    private RomUtils() {
    }

    public boolean checkIsMiuiRom() {
        try {
            Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "ro.miui.ui.version.name");
            return v != null && !v.toString().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
