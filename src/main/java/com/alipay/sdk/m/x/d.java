/*
 * Appends one comma-joined line per call to a file whose directory, name and line prefix come from
 * the three-string overload, which must run first. The Throwable and String overloads wrap their
 * text in a one-element list for the list overload; all methods are synchronized on the class, so
 * settings and writes never interleave.
 */
package com.alipay.sdk.m.x;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class d {

    public static String a_4 = "";

    public static String b = "";

    public static String c = "";

    public static synchronized void a(Throwable e) {
        ArrayList<String> arrayList = new ArrayList<>();
        String str;
        // A null throwable logs an empty entry, leaving only the prefix and a comma.
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            str = sw.toString();
        } else {
            str = "";
        }
        arrayList.add(str);
        a(arrayList);
    }

    public static synchronized void a(String str) {
        ArrayList<String> list = new ArrayList<>();
        list.add(str);
        a(list);
    }

    public static synchronized void a(String dir, String fileName, String str) {
        a_4 = dir;
        b = fileName;
        c = str;
    }

    public static synchronized void a(List<String> strs) {
        if (com.alipay.sdk.m.u.a.a(b) || com.alipay.sdk.m.u.a.a(c)) {
            return;
        }
        // With prefix P and entries x and y the line is P, x, y followed by a newline.
        StringBuffer sb = new StringBuffer();
        sb.append(c);
        for (String str : strs) {
            sb.append(", " + str);
        }
        sb.append("\n");
        try {
            File file = new File(a_4);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(a_4, b);
            if (!file2.exists()) {
                file2.createNewFile();
            }
            // Append while the file stays within 50 KB, otherwise overwrite it
            FileWriter fileWriter;
            // A 51000-byte file plus a 300-character line exceeds 51200, so the file is truncated
            // and then holds only this line.
            if (file2.length() + sb.length() <= 51200L) {
                fileWriter = new FileWriter(file2, true);
            } else {
                fileWriter = new FileWriter(file2);
            }
            try {
                fileWriter.write(sb.toString());
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }
        } catch (Exception ignored) {
        }
    }
}
