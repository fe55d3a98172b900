// Stand-in for the EasyFloat library: over every app (overlay window) or inside the current activity.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    CURRENT_ACTIVITY, ALL_TIME
}
