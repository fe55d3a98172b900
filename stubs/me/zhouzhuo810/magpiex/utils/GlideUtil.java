// Stand-in for the magpiex base library's GlideUtil: loading an image with Glide.
package me.zhouzhuo810.magpiex.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtil {
    public static void load(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).into(iv);
    }
}
