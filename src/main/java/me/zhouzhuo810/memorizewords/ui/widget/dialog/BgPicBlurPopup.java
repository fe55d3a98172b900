/*
 * Shows three seek bars loaded from the stored settings and writes them back only on OK, so Cancel
 * leaves every key unchanged. Each bar holds its value shifted down by a minimum (progress = value
 * - min), and the OK handler shifts it back up before saving.
 */
package me.zhouzhuo810.memorizewords.ui.widget.dialog;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;

/**
 * Edits the blur radius (1-25), the blur sampling (1-10) and the alpha (0-255) of a background
 * picture, saved under the three keys given; onDone follows the save.
 */
public class BgPicBlurPopup extends CenterPopupView {
    private final String radiusKey;
    private final String samplingKey;
    private final String alphaKey;
    private final OnBlurSetting onBlurSetting;

    public interface OnBlurSetting {
        void onDone();
    }

    public BgPicBlurPopup(Context context, String radiusKey, String samplingKey, String alphaKey, OnBlurSetting onBlurSetting) {
        super(context);
        this.radiusKey = radiusKey;
        this.samplingKey = samplingKey;
        this.alphaKey = alphaKey;
        this.onBlurSetting = onBlurSetting;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bg_pic_blur;
    }

    @Override
    protected void onCreate() {
        // When a key has no stored value yet, the bars start at radius 25, sampling 1 and alpha
        // 255.
        SeekBar sbRadius = bar(R.id.sb_blur_radius, R.id.tv_blur_radius, R.string.widget_blur_radius, 1, SpUtil.getInt(radiusKey, 25));
        SeekBar sbSampling = bar(R.id.sb_blur_sampling, R.id.tv_blur_sampling, R.string.widget_blur_sampling, 1, SpUtil.getInt(samplingKey, 1));
        SeekBar sbAlpha = bar(R.id.sb_blur_alpha, R.id.tv_blur_alpha, R.string.widget_blur_alpha, 0, SpUtil.getInt(alphaKey, 255));
        findViewById(R.id.tv_blur_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_blur_ok).setOnClickListener(v -> {
            // The +1 undoes the minimum of 1 that bar subtracted, so progress 0 is saved as 1;
            // alpha has minimum 0 and needs no shift.
            SpUtil.putInt(radiusKey, sbRadius.getProgress() + 1);
            SpUtil.putInt(samplingKey, sbSampling.getProgress() + 1);
            SpUtil.putInt(alphaKey, sbAlpha.getProgress());
            dismiss();
            if (onBlurSetting != null) {
                onBlurSetting.onDone();
            }
        });
    }

    /** A seek bar showing value - min, with its value in the label above it. */
    private SeekBar bar(int barId, int labelId, int formatId, int min, int value) {
        SeekBar bar = findViewById(barId);
        TextView label = findViewById(labelId);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the real value rather than the raw progress: with min 1,
                // progress 4 reads 5.
                label.setText(getContext().getString(formatId, progress + min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // setProgress calls the listener only when the progress actually changes, so the label is
        // also set directly; reading getProgress back makes the label follow the progress the bar
        // really kept, e.g. a stored value equal to min leaves progress at 0 with no callback.
        bar.setProgress(value - min);
        label.setText(getContext().getString(formatId, bar.getProgress() + min));
        return bar;
    }
}
