/*
 * Inflates ready-made views for a RecyclerView: an empty-data placeholder (default or
 * caller-chosen layout), a search view whose text box reports to a TextWatcher, and a filter view
 * with a language radio group and a secondary type group. Each view is inflated against the
 * RecyclerView without attaching it, then passed through SimpleUtil.scaleView before any listener
 * is wired.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.keqiang.views.ExtendEditText;

import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.memorizewords.R;

public abstract class EmptyViewUtil {

    public static View createEmptyView(Context context, RecyclerView parent) {
        // Passing the parent with attachToRoot false lets the layout params resolve against the
        // RecyclerView while leaving attachment to the caller.
        View view = LayoutInflater.from(context).inflate(R.layout.empty_data, parent, false);
        SimpleUtil.scaleView(view);
        return view;
    }

    public static View createSearchView(Context context, RecyclerView parent, TextWatcher textWatcher) {
        return createSearchView(context, parent, null, textWatcher);
    }

    public static View createSearchView(Context context, RecyclerView parent, String hint, TextWatcher textWatcher) {
        View view = LayoutInflater.from(context).inflate(R.layout.header_search, parent, false);
        SimpleUtil.scaleView(view);
        ExtendEditText etSearch = view.findViewById(R.id.et_search);
        // A null hint keeps the hint the layout defines, which the three-argument overload relies
        // on.
        if (hint != null) {
            etSearch.setHint(hint);
        }
        etSearch.addTextChangedListener(textWatcher);
        return view;
    }

    public static View createCheckView(Context context, RecyclerView parent, RadioGroup.OnCheckedChangeListener onCheckedChangeListener,
                                       RadioGroup.OnCheckedChangeListener otherTypeListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.header_check_view, parent, false);
        SimpleUtil.scaleView(view);
        RadioGroup rgLanguage = view.findViewById(R.id.rg_language);
        View svOtherType = view.findViewById(R.id.sv_other_type);
        // English is checked before the language listener is attached, so this initial selection
        // fires no callback.
        rgLanguage.check(R.id.rb_english);
        RadioGroup rgOtherType = view.findViewById(R.id.rg_other_type);
        rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_english) {
                    svOtherType.setVisibility(View.VISIBLE);
                } else {
                    svOtherType.setVisibility(View.GONE);
                }
                // Every language change resets the type group to "all" before forwarding;
                // otherTypeListener is attached by then, so it also receives that reset whenever
                // the selection actually changes.
                rgOtherType.check(R.id.rb_all);
                if(onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(group, checkedId);
                }
            }
        });
        // Also set before its listener, so otherTypeListener is not called for this default.
        rgOtherType.check(R.id.rb_all);
        rgOtherType.setOnCheckedChangeListener(otherTypeListener);
        return view;
    }

    public static View createEmptyView(Context context, int layoutId, RecyclerView parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        SimpleUtil.scaleView(view);
        return view;
    }
}
