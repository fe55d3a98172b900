/*
 * Sets up dictation input for one word and reports the answer through OnSubmitListener. In letter
 * mode each character gets its own one-character box in llWords. The boxes' text listeners advance
 * focus through nextFocus, which submits the joined text once no editable box is left empty. In
 * single-box mode the shared etNormal is reset and submits on the keyboard's done action.
 * tvWordWrite mirrors what has been typed; its tag holds its original text color, and etNormal's
 * tag holds the watcher currently attached.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.KeyboardUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;

/**
 * 默写工具类: one box per letter in llWords, or the single etNormal, following the dictation
 * settings.
 */
public abstract class WriteUtil {

    public interface OnSubmitListener {
        void onSubmit(String text);
    }

    /**
     * Builds the input for the word. normalType (the listen-and-write modes) or the setting
     * "sp_key_of_write_normal_et" selects the single input box. Focus and keyboard are given only
     * when llWords is visible, since callers hide it once the word is answered. With
     * "sp_key_of_word_random_write" about half of the letters are filled in beforehand; with
     * "sp_key_of_write_check_enable" a wrong letter turns red as it is typed.
     */
    public static void writeWord(final MyBaseActivity act, final WordTable word, final LinearLayout llWords,
                                 final AppCompatEditText etNormal, final TextView tvWordWrite, int themeLightColor,
                                 boolean normalType, final OnSubmitListener l) {
        // A null word is treated as empty and gives no boxes; nextFocus then finds no empty box
        // and, when llWords is visible, submits an empty answer at once.
        final String w = word.word == null ? "" : word.word;
        final boolean check = SpUtil.getBoolean("sp_key_of_write_check_enable", false);
        final boolean ignoreCase = SpUtil.getBoolean("sp_key_of_write_case_ignore", false);
        // Visibility is read before any change, since the single-box branch hides llWords.
        boolean show = llWords.getVisibility() == View.VISIBLE;
        llWords.removeAllViews();
        if (normalType || SpUtil.getBoolean("sp_key_of_write_normal_et", false)) {
            llWords.setVisibility(View.GONE);
            if (show) {
                writeNormal(act, w, etNormal, tvWordWrite, themeLightColor, check, ignoreCase, l);
            }
            return;
        }
        // Only letters and digits become blanks; spaces, hyphens and other marks are shown filled
        // and disabled.
        List<Integer> blanks = new ArrayList<>();
        for (int i = 0; i < w.length(); i++) {
            if (Character.isLetterOrDigit(w.charAt(i))) {
                blanks.add(i);
            }
        }
        List<Integer> given = new ArrayList<>();
        if (SpUtil.getBoolean("sp_key_of_word_random_write", false)) {
            Collections.shuffle(blanks);
            // The half is rounded down: 7 letters give 3 pre-filled and 4 to type, and a
            // one-letter word gets none.
            given.addAll(blanks.subList(0, blanks.size() / 2));
        }
        for (int i = 0; i < w.length(); i++) {
            final int index = i;
            final String letter = String.valueOf(w.charAt(i));
            final AppCompatEditText et = new AppCompatEditText(act);
            et.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            et.setGravity(Gravity.CENTER);
            et.setSingleLine();
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Each box takes at most one character, so any typed character completes it.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            ViewCompat.setBackgroundTintList(et, ColorStateList.valueOf(themeLightColor));
            if (!blanks.contains(i) || given.contains(i)) {
                et.setText(letter);
                et.setEnabled(false);
            }
            // The box's default color is saved before the watcher is attached, so a corrected
            // letter can return to it.
            final int textColor = et.getCurrentTextColor();
            et.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    boolean right = ignoreCase ? letter.equalsIgnoreCase(s.toString()) : letter.equals(s.toString());
                    // The whole box content is compared with the expected letter; with ignoreCase,
                    // typing 'A' for 'a' counts as right.
                    et.setTextColor(check && s.length() > 0 && !right ? Color.RED : textColor);
                    if (s.length() > 0) {
                        // A filled box moves on to the next empty box after it; an emptied box
                        // only refreshes the shown text.
                        nextFocus(act, word, llWords, tvWordWrite, index + 1, l);
                    } else {
                        tvWordWrite.setText(result(llWords));
                    }
                }
            });
            // Backspace in an empty box clears the box before it and moves there.
            et.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN || et.length() > 0) {
                        return false;
                    }
                    // Disabled boxes are skipped, so backspace jumps over pre-filled letters and
                    // punctuation; with no editable box before, the key is left to the default
                    // handling.
                    for (int j = index - 1; j >= 0; j--) {
                        View prev = llWords.getChildAt(j);
                        if (prev.isEnabled()) {
                            ((EditText) prev).setText("");
                            prev.requestFocus();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Boxes are added in word order, so child index equals character index; the backspace
            // and focus code rely on this.
            llWords.addView(et);
        }
        if (show) {
            nextFocus(act, word, llWords, tvWordWrite, 0, l);
        }
    }

    /**
     * Focuses the first empty box from childIndex on (or else from the start) and shows the
     * keyboard. When no box is empty the keyboard is closed and the joined text is submitted.
     */
    public static void nextFocus(final MyBaseActivity act, WordTable word, LinearLayout llWords, TextView tvWordWrite,
                                 int childIndex, OnSubmitListener l) {
        tvWordWrite.setText(result(llWords));
        int count = llWords.getChildCount();
        for (int k = 0; k < count; k++) {
            // The modulo wraps the search around: starting from childIndex 4 in six boxes, it
            // checks 4, 5, 0, 1, 2, 3.
            final View view = llWords.getChildAt((childIndex + k) % count);
            if (view instanceof EditText && view.isEnabled() && ((EditText) view).length() == 0) {
                // Focus and keyboard are posted to the view's queue, so they run after the current
                // text change or setup has finished.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocus();
                        if (!KeyboardUtil.isSoftInputVisible(act)) {
                            KeyboardUtil.showSoftInput(view);
                        }
                    }
                });
                return;
            }
        }
        // Every editable box is filled at this point, so the joined text, pre-filled letters
        // included, is the answer.
        KeyboardUtil.hideSoftInput(act);
        l.onSubmit(result(llWords));
    }

    private static void writeNormal(final MyBaseActivity act, final String w, final AppCompatEditText etNormal,
                                    final TextView tvWordWrite, int themeLightColor, final boolean check,
                                    final boolean ignoreCase, final OnSubmitListener l) {
        // The first call records the view's own color; later calls reuse it, since the view may
        // still be red from the previous word.
        if (!(tvWordWrite.getTag() instanceof Integer)) {
            tvWordWrite.setTag(tvWordWrite.getCurrentTextColor());
        }
        final int textColor = (Integer) tvWordWrite.getTag();
        // The previous word's watcher is removed first; otherwise it would keep checking against
        // the old word.
        if (etNormal.getTag() instanceof TextWatcher) {
            etNormal.removeTextChangedListener((TextWatcher) etNormal.getTag());
        }
        // setText runs while no watcher is attached, so tvWordWrite keeps its text until the first
        // keystroke.
        etNormal.setText("");
        etNormal.setSingleLine();
        etNormal.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ViewCompat.setBackgroundTintList(etNormal, ColorStateList.valueOf(themeLightColor));
        TextWatcher watcher = new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String typed = s.toString();
                // A prefix test lets a partly typed answer count as right: for "apple", "app"
                // keeps the normal color and "apx" turns red.
                boolean right = ignoreCase ? w.toLowerCase().startsWith(typed.toLowerCase()) : w.startsWith(typed);
                tvWordWrite.setTextColor(check && !right ? Color.RED : textColor);
                tvWordWrite.setText(typed);
            }
        };
        etNormal.addTextChangedListener(watcher);
        etNormal.setTag(watcher);
        // One submit per word: the action is dropped once used.
        etNormal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                v.setOnEditorActionListener(null);
                KeyboardUtil.hideSoftInput(act);
                l.onSubmit(v.getText().toString().trim());
                return true;
            }
        });
        etNormal.setVisibility(View.VISIBLE);
        etNormal.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showSoftInput(etNormal);
            }
        });
    }

    /**
     * Joins the boxes' text in order; an empty box adds nothing, so unfilled positions close up
     * rather than leaving gaps.
     */
    private static String result(LinearLayout llWords) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < llWords.getChildCount(); i++) {
            View view = llWords.getChildAt(i);
            if (view instanceof EditText) {
                sb.append(((EditText) view).getText().toString());
            }
        }
        return sb.toString();
    }

    /**
     * Gives the watchers above empty versions of the two callbacks they don't use, leaving
     * afterTextChanged to each of them.
     */
    private abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
