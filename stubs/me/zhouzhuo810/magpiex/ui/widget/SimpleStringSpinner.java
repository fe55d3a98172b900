// Stand-in for the MagpieX base library's SimpleStringSpinner: a Spinner of strings with chained setup.
package me.zhouzhuo810.magpiex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

public class SimpleStringSpinner extends AppCompatSpinner {

    public interface OnSimpleStringSpinnerItemSelectedListener<T> {
        void onItemSelected(AdapterView parent, View view, int position, long id, T item);

        void onNothingSelected(AdapterView parent);
    }

    private int mLayoutId = android.R.layout.simple_spinner_item;
    private int mDropdownLayoutId = android.R.layout.simple_spinner_dropdown_item;
    private int mTextViewId;

    public SimpleStringSpinner(Context context) {
        super(context);
    }

    public SimpleStringSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleStringSpinner setLayoutId(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    public SimpleStringSpinner setDropdownLayoutId(int layoutId) {
        mDropdownLayoutId = layoutId;
        return this;
    }

    public SimpleStringSpinner setTextViewId(int textViewId) {
        mTextViewId = textViewId;
        return this;
    }

    public SimpleStringSpinner setOnSimpleStringSpinnerItemSelectedListener(OnSimpleStringSpinnerItemSelectedListener<String> listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position, id, (String) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
        return this;
    }

    public SimpleStringSpinner setItems(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), mLayoutId, mTextViewId, items);
        adapter.setDropDownViewResource(mDropdownLayoutId);
        setAdapter(adapter);
        return this;
    }
}
