// Stand-in for the EasyFloat library: where a dragged float settles (RESULT_HORIZONTAL: the nearer side edge).
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT, RESULT_HORIZONTAL
}
