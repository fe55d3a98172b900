// Stand-in for the keqiang breadcrumb library: the folder path; adding a folder or tapping an earlier one makes it current.
package com.keqiang.breadcrumb;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class Breadcrumb extends AppCompatTextView {
    private final List<Folder> mFolders = new ArrayList<>();
    private FolderChangeListener mListener;

    public Breadcrumb(Context context) {
        this(context, null);
    }

    public Breadcrumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setFolderChangeListener(FolderChangeListener listener) {
        mListener = listener;
    }

    public void addFolderSpan(Folder folder) {
        mFolders.add(folder);
        changed();
    }

    private void changed() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < mFolders.size(); i++) {
            if (i > 0) {
                sb.append(" > ");
            }
            int start = sb.length();
            sb.append(mFolders.get(i).getName());
            final int index = i;
            Object span = i == mFolders.size() - 1 ? new StyleSpan(Typeface.BOLD) : new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    mFolders.subList(index + 1, mFolders.size()).clear();
                    changed();
                }
            };
            sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(sb);
        if (mListener != null) {
            mListener.onChange(mFolders.get(mFolders.size() - 1));
        }
    }
}
