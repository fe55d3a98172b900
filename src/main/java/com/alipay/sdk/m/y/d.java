/*
 * Each factory returns null when the context is null and otherwise passes the context and string
 * to com.alipay.sdk.m.b0.b.a or c.a; the no-argument a always returns null.
 */
package com.alipay.sdk.m.y;

import android.content.Context;

public abstract class d {

    public static com.alipay.sdk.m.b0.a b(Context context, String bssp_sign_value_string) {
        if (context == null) {
            return null;
        }
        return com.alipay.sdk.m.b0.b.a(context,bssp_sign_value_string);
    }

    public static a a(Context context, String str) {
        if (context == null) {
            return null;
        }
        return c.a(context, str);
    }

    public static String a() {
        return null;
    }
}
