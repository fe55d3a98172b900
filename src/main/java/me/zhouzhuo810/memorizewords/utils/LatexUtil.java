/*
 * Renders a word's translation into in-app TextViews and into home-screen widget RemoteViews. It
 * is shown either as Markdown with images and LaTeX or as plain text in which {{...}} gaps are
 * styled. One lazily built Markwon instance is shared by all calls, and a Markdown failure falls
 * back to the gap styling in setWaKong. For widgets, setRemoteTrans picks, in order, the first
 * Markdown image, then the first $$ block drawn to a bitmap, then the text with gap markers
 * stripped. Images load asynchronously through Glide and, when ready, replace the whole widget
 * view of the given provider class.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;

import io.noties.markwon.Markwon;
import io.noties.markwon.ext.latex.JLatexMathPlugin;
import io.noties.markwon.image.ImagesPlugin;
import io.noties.markwon.image.file.FileSchemeHandler;
import io.noties.markwon.image.gif.GifMediaDecoder;
import io.noties.markwon.image.network.OkHttpNetworkSchemeHandler;
import io.noties.markwon.image.picasso.PicassoImagesPlugin;
import io.noties.markwon.image.svg.SvgPictureMediaDecoder;
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.DisplayUtil;
import me.zhouzhuo810.magpiex.utils.OSUtils;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordIngAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordIngSmallAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordNewAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordNewSmallAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.widget.CustomClickableSpan;
import me.zhouzhuo810.memorizewords.ui.widget.CustomMovementMethod;
import me.zhouzhuo810.memorizewords.ui.widget.CustomUnderlineSpan;

import ru.noties.jlatexmath.JLatexMathDrawable;

public abstract class LatexUtil {

    /**
     * Stays null until the first Markdown render, then is reused by every later call.
     */
    private static Markwon markwon;

    /**
     * Only the first call builds the instance. Its textSize fixes the formula size for every later
     * TextView, whatever that view's own text size.
     */
    private static void init(float textSize) {
        if (markwon == null) {
            markwon = Markwon.builder(BaseUtil.getApp())
                    .usePlugin(MarkwonInlineParserPlugin.create())
                    .usePlugin(ImagesPlugin.create(new ImagesPlugin.ImagesConfigure() {
            @Override
            public void configureImages(ImagesPlugin plugin) {
                // These decoders and scheme handlers let Markdown images be SVG or GIF and come
                // from local files or the network.
                plugin.addMediaDecoder(SvgPictureMediaDecoder.create());
                plugin.addMediaDecoder(GifMediaDecoder.create(true));
                plugin.addSchemeHandler(FileSchemeHandler.create());
                plugin.addSchemeHandler(OkHttpNetworkSchemeHandler.create());
            }
        }))
                    .usePlugin(PicassoImagesPlugin.create(Picasso.get()))
                    .usePlugin(JLatexMathPlugin.create(textSize, new JLatexMathPlugin.BuilderConfigure() {
            @Override
            public void configureBuilder(JLatexMathPlugin.Builder builder) {
                builder.inlinesEnabled(true);
                builder.theme().blockHorizontalAlignment(0);
            }
        })).build();
        }
    }

    /**
     * Markdown is rendered only when the word is flagged as Markdown and the view is visible.
     * Otherwise gap styling is applied, and the word's waKong flag decides whether gaps are
     * clickable.
     */
    public static void setText(TextView tvTrans, WordTable wordTable) {
        if (wordTable.markdown && tvTrans.getVisibility() == View.VISIBLE) {
            setText(tvTrans, wordTable.trans, wordTable.waKong);
        } else {
            setWaKong(tvTrans, wordTable.trans, wordTable.waKong);
        }
    }

    public static void setText(TextView tvTrans, String text) {
        setText(tvTrans, text, false);
    }

    /**
     * waKongClickable matters only when Markdown parsing throws and the gap styling takes over.
     */
    public static void setText(TextView tvTrans, String text, boolean waKongClickable) {
        init(tvTrans.getTextSize());
        if (markwon != null) {
            try {
                markwon.setParsedMarkdown(tvTrans, markwon.toMarkdown(text));
            } catch (Exception e) {
                setWaKong(tvTrans, text, waKongClickable);
            }
            tvTrans.setMovementMethod(null);
        } else {
            setWaKong(tvTrans, text, waKongClickable);
        }
    }

    public static void setWaKong(TextView tvTrans, String text) {
        setWaKong(tvTrans, text, false);
    }

    /**
     * Null or empty text is set as is. Text containing {{ or }} goes through the span path, and
     * any other text is set plain with tapping turned off.
     */
    public static void setWaKong(TextView tvTrans, String text, boolean waKongClickable) {
        if (StrUtil.isEmpty(text)) {
            tvTrans.setText(text);
            return;
        }

        boolean isDarkTheme = ThemeUtil.isDarkMode();
        if (text.contains("{{") || text.contains("}}")) {
            // The non-greedy pattern pairs each {{ with the nearest }}, and the dot does not cross
            // line breaks, so a gap split over two lines is not styled. An unpaired marker yields
            // no match, and the text is shown with no spans.
            Pattern r = Pattern.compile("\\{\\{(.*?)\\}\\}");
            Matcher m = r.matcher(text);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            while (m.find()) {
                // For a non-empty match, start is below end, so min is the start of {{ and max is
                // just past }}. For "a {{cat}} b" these are 2 and 9, and the inner word spans 4 to
                // 7.
                int min = Math.min(m.start(), m.end());
                int max = Math.max(m.start(), m.end());
                String match = m.group();
                // Clickable gaps hide the whole match, braces included, behind a transparent
                // foreground. They mark it with either an underline over the match or a
                // theme-dependent background over the inner word, and CustomClickableSpan handles
                // the tap.
                if (waKongClickable) {
                    BackgroundColorSpan bgSpan = new BackgroundColorSpan(Color.parseColor(isDarkTheme ? "#80333333" : "#80eeeeee"));
                    ForegroundColorSpan dirtySpan = new ForegroundColorSpan(Color.TRANSPARENT);
                    CustomClickableSpan clickableSpan = new CustomClickableSpan(tvTrans, match);
                    //添加下划线
                    if (OSUtils.isAndroid10() && SpUtil.getInt("sp_key_of_trans_wa_kong_style", 0) == 1) {
                        int waKongTextColor = SpUtil.getInt("sp_key_of_trans_wa_kong_text_color", ThemeUtil.getThemeLightColor());
                        ssb.setSpan(new CustomUnderlineSpan(waKongTextColor), min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        ssb.setSpan(bgSpan, min + 2, max - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    ssb.setSpan(dirtySpan, min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(clickableSpan, min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    int waKongTextColor = SpUtil.getInt("sp_key_of_trans_wa_kong_text_color", ThemeUtil.getThemeLightColor());
                    ForegroundColorSpan dirtySpan1 = new ForegroundColorSpan(Color.TRANSPARENT);
                    ForegroundColorSpan dirtySpan2 = new ForegroundColorSpan(Color.TRANSPARENT);
                    ForegroundColorSpan dirtySpan = new ForegroundColorSpan(waKongTextColor);
                    ssb.setSpan(dirtySpan1, min, min + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(dirtySpan, min + 2, max - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new UnderlineSpan(), min + 2, max - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(dirtySpan2, max - 2, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tvTrans.setText(ssb);
            // Clickable spans receive taps only while a movement method is installed, so it is set
            // for clickable gaps and cleared otherwise.
            if (waKongClickable) {
                tvTrans.setMovementMethod(CustomMovementMethod.getInstance());
            } else {
                tvTrans.setMovementMethod(null);
            }
        } else {
            tvTrans.setText(text);
            tvTrans.setMovementMethod(null);
        }
    }

    /**
     * Markdown words try an image URL first, then a $$ block, then plain text. Non-Markdown words
     * always get plain text with {{ and }} removed. Outside the Glide callbacks this method never
     * calls updateAppWidget, so pushing remoteViews is left to the caller.
     */
    public static void setRemoteTrans(RemoteViews remoteViews, Bitmap wallpaper, int tvTransId, int ivTransId, WordTable wordTable, Class clazz) {

        if (wordTable.markdown) {

            String s = getImgUrl(wordTable.trans);
            if (s != null) {
                remoteViews.setTextViewText(tvTransId, "");
                remoteViews.setViewVisibility(ivTransId, View.VISIBLE);
                // A bitmap passed in is shown as the image directly, with no download.
                if (wallpaper != null) {
                    remoteViews.setImageViewBitmap(ivTransId, wallpaper);
                } else {
                    Glide.with(BaseUtil.getApp())
                            .asBitmap()
                            .load(s)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new CustomTarget<Bitmap>() {
                                // On success the passed remoteViews are not touched. Instead the
                                // matching provider's getView builds a fresh view with the bitmap,
                                // and every widget of that provider is updated. A class other than
                                // the four listed is ignored.
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BaseUtil.getApp());
                                    if (WordIngSmallAppWidgetProvider.class == clazz) {
                                        ComponentName appWidgetComponent = new ComponentName(BaseUtil.getApp(), WordIngSmallAppWidgetProvider.class);
                                        RemoteViews remoteViews = WordIngSmallAppWidgetProvider.getView(BaseUtil.getApp(), bitmap);
                                        appWidgetManager.updateAppWidget(appWidgetComponent, remoteViews);
                                    } else if (WordNewSmallAppWidgetProvider.class == clazz) {
                                        ComponentName appWidgetComponent1 = new ComponentName(BaseUtil.getApp(), WordNewSmallAppWidgetProvider.class);
                                        RemoteViews remoteViews1 = WordNewSmallAppWidgetProvider.getView(BaseUtil.getApp(), bitmap);
                                        appWidgetManager.updateAppWidget(appWidgetComponent1, remoteViews1);
                                    }else if (WordIngAppWidgetProvider.class == clazz) {
                                        ComponentName appWidgetComponent = new ComponentName(BaseUtil.getApp(), WordIngAppWidgetProvider.class);
                                        RemoteViews remoteViews = WordIngAppWidgetProvider.getView(BaseUtil.getApp(), bitmap);
                                        appWidgetManager.updateAppWidget(appWidgetComponent, remoteViews);
                                    } else if (WordNewAppWidgetProvider.class == clazz) {
                                        ComponentName appWidgetComponent1 = new ComponentName(BaseUtil.getApp(), WordNewAppWidgetProvider.class);
                                        RemoteViews remoteViews1 = WordNewAppWidgetProvider.getView(BaseUtil.getApp(), bitmap);
                                        appWidgetManager.updateAppWidget(appWidgetComponent1, remoteViews1);
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    // On failure the image is hidden and the text is shown without
                                    // gap markers. The captured remoteViews are then pushed to
                                    // every widget of clazz.
                                    super.onLoadFailed(errorDrawable);
                                    remoteViews.setViewVisibility(ivTransId, View.GONE);
                                    remoteViews.setTextViewText(tvTransId, removeWaKong(wordTable.trans));
                                    AppWidgetManager.getInstance(BaseUtil.getApp()).updateAppWidget(new ComponentName(BaseUtil.getApp(), clazz), remoteViews);
                                }
                            });
                }
                // Returning here skips the LaTeX check, so a word with both an image and a formula
                // shows only the image.
                return;
            }

            // A formula is drawn into a bitmap right away, with no network step.
            s = getLatex(wordTable.trans);
            if (s != null) {
                remoteViews.setViewVisibility(ivTransId, View.VISIBLE);
                remoteViews.setImageViewBitmap(ivTransId, latexToBitmap(s, clazz));
                return;
            }

            remoteViews.setViewVisibility(ivTransId, View.GONE);
            remoteViews.setTextViewText(tvTransId, removeWaKong(wordTable.trans));
        } else {
            remoteViews.setViewVisibility(ivTransId, View.GONE);
            remoteViews.setTextViewText(tvTransId, removeWaKong(wordTable.trans));
        }
    }

    /**
     * Draws the formula at 10dp in the saved text colour of the widget's kind (new or ing) into an
     * ARGB_8888 bitmap of the drawable's intrinsic size.
     */
    private static Bitmap latexToBitmap(String s, Class clazz) {
        // Only the two New providers read the new colour key. Any other class, null included, uses
        // the ing key.
        boolean isNew = clazz == WordNewAppWidgetProvider.class || clazz == WordNewSmallAppWidgetProvider.class;
        JLatexMathDrawable drawable = JLatexMathDrawable.builder(s)
                .textSize(DisplayUtil.dp2px(10f))
                .align(1)
                .color(SpUtil.getInt(isNew ? "sp_key_of_trans_color_new" : "sp_key_of_trans_color_ing", SimpleUtil.getColor(R.color.colorWhite90)))
                .build();
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the URL of the first Markdown image, or null. The alt-text prefix is cut off and
     * every ) removed, so "![pic](a.png)" gives "a.png".
     */
    private static String getImgUrl(String originContent) {
        if (StrUtil.isEmpty(originContent)) {
            return null;
        }
        Pattern r = Pattern.compile("!\\[.*?]\\(.*?\\)");
        Matcher m = r.matcher(originContent);
        if (m.find()) {
            String s = m.group();
            s = s.replaceAll("!\\[.*?]\\(", "");
            s = s.replace(")", "");
            Log.e("xxx", "s=" + s);
            return s;
        }
        return null;
    }

    /**
     * Matches only a block written as $$, newline, one line of formula, newline, $$, because the
     * dot does not match line breaks. For "$$\nx^2\n$$" the result is "x^2", and a multi-line
     * formula gives null.
     */
    private static String getLatex(String originContent) {
        if (StrUtil.isEmpty(originContent)) {
            return null;
        }
        Pattern r = Pattern.compile("\\$\\$\\n(.*?)\\n\\$\\$");
        Matcher m = r.matcher(originContent);
        if (m.find()) {
            String s = m.group();
            s = s.replace("$$", "");
            s = s.replace("\n", "");
            return s;
        }
        return null;
    }

    /**
     * True when both markers appear anywhere, even unpaired or in reverse order, as in "}} a {{".
     */
    public static boolean isWaKong(String s) {
        if (StrUtil.isEmpty(s)) {
            return false;
        }
        return s.contains("{{") && s.contains("}}");
    }

    /**
     * Strips the markers but keeps the gap word, so "a {{cat}}" becomes "a cat". Null is returned
     * unchanged.
     */
    public static String removeWaKong(String s) {
        if (s == null) {
            return s;
        }
        return s.replace("{{", "").replace("}}", "");
    }
}
