// Stand-in for the magpiex base library's DrawableUtil: tinting drawables and building shapes.
package me.zhouzhuo810.magpiex.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtil {
    public static void setDrawableColor(Drawable drawable, int color) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
        }
    }

    /** A rectangle with a solid or gradient fill, corner radius and stroke. */
    public static class ShapeBuilder {
        private int color;
        private float radius;
        private int strokeWidth;
        private int strokeColor;
        private boolean gradient;
        private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        private int fromColor;
        private int toColor;

        public ShapeBuilder color(int color) {
            this.color = color;
            return this;
        }

        public ShapeBuilder radius(float radius) {
            this.radius = radius;
            return this;
        }

        public ShapeBuilder strokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public ShapeBuilder strokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public ShapeBuilder gradient(boolean gradient) {
            this.gradient = gradient;
            return this;
        }

        public ShapeBuilder gradientOrientation(GradientDrawable.Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public ShapeBuilder fromColor(int fromColor) {
            this.fromColor = fromColor;
            return this;
        }

        public ShapeBuilder toColor(int toColor) {
            this.toColor = toColor;
            return this;
        }

        public GradientDrawable build() {
            GradientDrawable d = gradient
                    ? new GradientDrawable(orientation, new int[]{fromColor, toColor})
                    : new GradientDrawable();
            d.setShape(GradientDrawable.RECTANGLE);
            if (!gradient) {
                d.setColor(color);
            }
            d.setCornerRadius(radius);
            if (strokeWidth > 0) {
                d.setStroke(strokeWidth, strokeColor);
            }
            return d;
        }
    }
}
