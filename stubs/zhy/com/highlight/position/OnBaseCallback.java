// Stand-in for the HighLight guide library: places a tip layout beside its lit view.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnBaseCallback {

    /**
     * @param rightSpace  room from the lit view's right edge to the overlay's right edge
     * @param bottomSpace room from the lit view's bottom edge to the overlay's bottom edge
     * @param bound       the lit view's bounds in the overlay
     * @param marginInfo  margins of the tip layout in the overlay, to fill in
     */
    public abstract void getPosition(float rightSpace, float bottomSpace, RectF bound, HighLight.MarginInfo marginInfo);
}
