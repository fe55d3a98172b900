// Stand-in for the HighLight guide library: lights a rectangle around the view.
package zhy.com.highlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class RectLightShape implements HighLight.LightShape {

    @Override
    public void draw(Canvas canvas, RectF bound, Paint paint) {
        canvas.drawRect(bound, paint);
    }
}
