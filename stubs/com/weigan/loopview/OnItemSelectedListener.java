// Stand-in for the LoopView wheel library: called with the index the wheel settles on.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
