/*
 * Builds a shareable picture of the day's study statistics and hands its saved file to WeChat, QQ,
 * Qzone or DingTalk. The statistics arrive as intent extras. initData either draws the picture
 * straight away or first loads the saved QQ avatar with Glide and draws it after that load ends.
 * Each draw goes through async as a pair of runnables: the first calls createSharePic, which
 * renders a 1080-pixel-wide bitmap and stores the saved file path in mPath; the second shows that
 * file in mIvExample. Every share button reads mPath. When the view detaches, the image folder is
 * deleted.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.GlideUtil;
import me.zhouzhuo810.magpiex.utils.ImageUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.utils.BitmapUtil;
import me.zhouzhuo810.memorizewords.utils.QrCodeUtil;
import me.zhouzhuo810.memorizewords.utils.ShareUtil;

/**
 * @desc: 分享学习成绩
 */
public class ShareGradeActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private ImageView mIvExample;
    //微信朋友圈（图片）
    private AppCompatImageView mIvShareToWechat1;
    //微信好友（图片）
    private AppCompatImageView mIvShareToWechat2;
    //QQ空间
    private AppCompatImageView mIvShareToQq1;
    //QQ好友（图片）
    private AppCompatImageView mIvShareToQq2;
    //钉钉好友（图片）
    private AppCompatImageView mIvShareToDingDing;
    /**
     * Created once in initData and reused by the QQ and Qzone share calls.
     */
    private Tencent mTencent;

    /**
     * Preformatted strings drawn as they are by createSharePic; mWordLibPb gets a percent sign
     * appended there.
     */
    private String mLeanQty;
    private String mWriteQty;
    private String mReviewQty;
    private String mWordLibName;
    private String mDate;
    /**
     * Stays null until createSharePic has saved the picture, and every share method and preview
     * step reads it.
     */
    private String mPath;
    private String mWordLibPb;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mIvExample = findViewById(R.id.iv_example);
        mIvShareToWechat1 = findViewById(R.id.iv_share_to_wechat_1);
        mIvShareToWechat2 = findViewById(R.id.iv_share_to_wechat_2);
        mIvShareToQq1 = findViewById(R.id.iv_share_to_qq_1);
        mIvShareToQq2 = findViewById(R.id.iv_share_to_qq_2);
        mIvShareToDingDing = findViewById(R.id.iv_share_to_ding_ding);
    }

    @Override
    public int getLayoutId() {
        // Each value is copied straight from the launching intent with no parsing or defaults.
        mDate = getIntent().getStringExtra("date");
        mLeanQty = getIntent().getStringExtra("learn_qty");
        mWriteQty = getIntent().getStringExtra("write_qty");
        mReviewQty = getIntent().getStringExtra("review_qty");
        mWordLibName = getIntent().getStringExtra("word_lib_name");
        mWordLibPb = getIntent().getStringExtra("word_lib_pb");
        return R.layout.activity_share_today;
    }

    @Override
    public void initData() {
        // Without a saved avatar URI, the picture is drawn at once without an avatar. Otherwise it
        // is drawn after the avatar load ends, without the avatar if that load fails.
        String qqAvatarUri = SpUtil.getString("sp_key_of_qq_avatar_uri");
        if (StrUtil.isEmpty(qqAvatarUri)) {
            createSharePicWithoutAvatar();
        } else {
            // The bitmap is circle-cropped at its original size. The result is used only inside
            // the listener, so the throwaway ImageView is there just to give the request a target.
            Glide.with(this)
                    .asBitmap()
                    .load(qqAvatarUri)
                    .transform(new CircleCrop())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // createSharePic recycles the bitmap it is given, so it gets a mutable
                            // ARGB_8888 copy and Glide's own resource is left intact.
                            async(new Runnable() {
                                @Override
                                public void run() {
                                    createSharePic(resource.copy(Bitmap.Config.ARGB_8888, true));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // If saving failed or never ran, there is nothing to preview.
                                    if (mPath != null) {
                                        GlideUtil.load(ShareGradeActivity.this, mPath, mIvExample);
                                    }
                                }
                            });
                            // Returning false lets Glide still deliver the bitmap to the throwaway
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // If the avatar fails to load, the share picture is built without it.
                            createSharePicWithoutAvatar();
                            return false;
                        }
                    })
                    .into(new ImageView(this));
        }

        // Guarded so a second initData call reuses the existing instance.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this, "me.zhouzhuo810.memorizewords.provider");
        }
    }

    /**
     * Same draw-then-preview pair as the avatar path, but with a null avatar, which makes
     * createSharePic use the shorter layout with a centred date.
     */
    private void createSharePicWithoutAvatar() {
        async(new Runnable() {
            @Override
            public void run() {
                createSharePic(null);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mPath != null) {
                    GlideUtil.load(ShareGradeActivity.this, mPath, mIvExample);
                }
            }
        });
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((v, iconLeft, title) -> closeAct());
        mIvShareToWechat1.setOnClickListener(v -> shareToWechatZone());
        mIvShareToWechat2.setOnClickListener(v -> shareToWechatFriend());
        mIvShareToQq1.setOnClickListener(v -> shareToQZone());
        mIvShareToQq2.setOnClickListener(v -> shareToQQ());
        mIvShareToDingDing.setOnClickListener(v -> shareToDingTalk());
    }

    /**
     * Publishes the saved picture with a fixed target URL; only errors are reported to the user,
     * as a toast of the error detail.
     */
    private void shareToQZone() {
        final Bundle params = new Bundle();
        final ArrayList<String> imageList = new ArrayList<>();
        imageList.add(mPath);
        params.putInt("req_type", 3);
        params.putString("targetUrl", "https://app-home.example/AndCode/FloatingWord");
        params.putStringArrayList("imageUrl", imageList);
        mTencent.publishToQzone(this, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {

            }

            @Override
            public void onError(UiError e) {
                ToastUtil.showToast(e.errorDetail);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int code) {

            }
        });
    }

    /**
     * Shares the local picture file by path; all result callbacks are ignored.
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", mPath);
        params.putString("appName", getString(R.string.app_name));
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {

            }

            @Override
            public void onError(UiError e) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int code) {

            }
        });
    }

    /**
     * If mPath is still null, new File(null) throws, and the catch shows the failure toast.
     */
    private void shareToDingTalk() {
        try {
            ShareUtil.shareFileToDingTalk(this, "晒成绩", new File(mPath), "image/png");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("分享失败～");
        }
    }

    /**
     * Draws the whole card onto a new bitmap, using canvas.translate steps that add up together
     * with a growing yPos, so every later drawText lands at yPos plus all earlier translations. It
     * then saves the bitmap and stores the path in mPath. A non-null avatar is recycled here.
     */
    private void createSharePic(Bitmap avatarBitmap) {
        Paint mTextPaint;
        mTextPaint = new Paint();
        // Fixed output width that does not depend on the device screen.
        int mScreenWidth = 1080;
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(50);

        int height;
        //没有头像时图片高度少 100
        height = 1150;
        // For example, with an avatar the card is 1080 by 1150; without one it is 1080 by 1050.
        if (avatarBitmap == null) {
            height = height - 100;
        }
        Bitmap bitmap = Bitmap.createBitmap(mScreenWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);//用bitmap构造canvas；这样canvas画出的图像就绘制到bitmap上了
        RectF rectF = new RectF(0, 0, mScreenWidth, height);
        mTextPaint.setColor(Color.WHITE);
        // Fills the whole card white with corners of radius 16 before anything else is drawn.
        canvas.drawRoundRect(rectF, 16, 16, mTextPaint);// 设置圆角
        // Every later draw sits 30 pixels lower than its stated y.
        canvas.translate(0, 30);//画布下移

        int yPos = 0;
        if (avatarBitmap != null) {
            //头像
            Bitmap scaledAvatar = ImageUtil.scale(avatarBitmap, 200, 200, true);
            canvas.drawBitmap(scaledAvatar, 60, 30, mTextPaint);
            avatarBitmap.recycle();
            //头像的高度
            int avatarHeight = 200;

            float lineHeight = mTextPaint.descent() - mTextPaint.ascent();
            float baseLine = 30 + lineHeight;
            // Baseline is 30 plus the height of one 50-pixel text line.
            yPos = (int) (baseLine);
            //日期，在头像右侧
            mTextPaint.setColor(Color.BLACK);
            // Date starts right of the avatar: 60 margin + 200 avatar + 30 gap = 290.
            int textX = 60 + 200 + 30;
            canvas.drawText(mDate, textX, yPos + 60, mTextPaint);

            //画布向下移动头像的高度
            canvas.translate(0, avatarHeight);
        } else {
            // Centred date: for example, a 400-pixel-wide date starts at (1080 − 400) / 2 = 340.
            float textWidth = mTextPaint.measureText(mDate);
            float lineHeight = mTextPaint.descent() - mTextPaint.ascent();
            float baseLine = 30 + lineHeight;
            yPos = (int) (baseLine);
            //日期，水平居中
            mTextPaint.setColor(Color.BLACK);
            float textX = (mScreenWidth - textWidth) / 2;
            canvas.drawText(mDate, textX, yPos, mTextPaint);

            //画布向下移动日期的高度和留白
            canvas.translate(0, lineHeight + 30);
        }

        // 1、数量
        String completeLearnText = mLeanQty;
        String completeWriteText = mWriteQty;
        String completeReviewText = mReviewQty;

        mTextPaint.setTextSize(80);
        float textWidth;
        float lineHeight;

        lineHeight = mTextPaint.descent() - mTextPaint.ascent();
        // From here yPos keeps adding each row's line height, on top of the canvas translations.
        yPos = (int) (yPos + lineHeight);

        int padding = 60;

        //左列
        int leftX = padding;
        //右列
        mTextPaint.setTextSize(40);
        // The right column is placed so its widest label, "I WRITTEN" at 40 pixels, ends 60 pixels
        // from the right edge; the size is put back to 80 for the numbers.
        textWidth = mTextPaint.measureText("I WRITTEN");
        mTextPaint.setTextSize(80);
        float rightX = mScreenWidth - textWidth - padding;
        //中列
        mTextPaint.setTextSize(40);
        textWidth = mTextPaint.measureText("I REVIEWED");
        mTextPaint.setTextSize(80);
        // The centre column is centred on the width of the "I REVIEWED" label, not on the number
        // drawn there.
        float centerX = (mScreenWidth - textWidth) / 2;
        // Columns from left to right are learned, reviewed and written, so the written count uses
        // rightX and the reviewed count uses centerX.
        canvas.drawText(completeLearnText, leftX, yPos, mTextPaint);
        canvas.drawText(completeWriteText, rightX, yPos, mTextPaint);
        canvas.drawText(completeReviewText, centerX, yPos, mTextPaint);

        canvas.translate(0, lineHeight / 2);

        // 2、文字
        mTextPaint.setTextSize(50);

        lineHeight = mTextPaint.descent() - mTextPaint.ascent();
        yPos = (int) (yPos + lineHeight);

        canvas.drawText("已学单词", leftX, yPos, mTextPaint);
        canvas.drawText("默写单词", rightX, yPos, mTextPaint);
        canvas.drawText("复习单词", centerX, yPos, mTextPaint);

        canvas.translate(0, lineHeight);

        // 3、英文文字
        mTextPaint.setTextSize(40);

        lineHeight = mTextPaint.descent() - mTextPaint.ascent();
        // Grey for the English subtitles; black returns for the app name.
        mTextPaint.setColor(Color.parseColor("#666666"));
        float disHeight = lineHeight / 2;

        canvas.drawText("I LEARNED", leftX, yPos + disHeight, mTextPaint);
        canvas.drawText("I WRITTEN", rightX, yPos + disHeight, mTextPaint);
        canvas.drawText("I REVIEWED", centerX, yPos + disHeight, mTextPaint);

        canvas.translate(0, lineHeight + 30);

        // 4、词库名称
        mTextPaint.setTextSize(40);

        lineHeight = mTextPaint.descent() - mTextPaint.ascent();
        String libName = "正在学习：" + mWordLibName;

        yPos = (int) (yPos + lineHeight);

        // Half a line is added below the baseline here, while the progress row below subtracts
        // half a line.
        canvas.drawText(libName, leftX, yPos + lineHeight / 2, mTextPaint);

        canvas.translate(0, lineHeight + 30);

        // 5、学习进度
        mTextPaint.setTextSize(40);

        lineHeight = mTextPaint.descent() - mTextPaint.ascent();
        String libProcess = "学习进度：" + mWordLibPb + "%";

        yPos = (int) (yPos + lineHeight);
        canvas.drawText(libProcess, leftX, yPos - lineHeight / 2, mTextPaint);

        canvas.translate(0, lineHeight + 30);

        // Launcher icon scaled to 200 by 200 at the left margin, with its top at the current yPos.
        Bitmap icBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        icBitmap = ImageUtil.scale(icBitmap, 200, 200, true);
        canvas.drawBitmap(icBitmap, leftX, yPos, mTextPaint);

        // 6、应用名称
        mTextPaint.setTextSize(50);
        mTextPaint.setColor(Color.BLACK);
        lineHeight = mTextPaint.descent() - mTextPaint.ascent();

        yPos = (int) (yPos + lineHeight);

        // App name starts after the icon: 60 + 200 + 60 = 320.
        int nameX = leftX + 200 + 60;
        canvas.drawText(getString(R.string.app_name), nameX, yPos, mTextPaint);

        // 7、应用标语
        mTextPaint.setTextSize(40);
        mTextPaint.setColor(Color.parseColor("#666666"));
        // The slogan sits one 50-pixel line plus 60 pixels of padding below the app name's
        // baseline.
        canvas.drawText("随时随地记单词", nameX, yPos + lineHeight + padding, mTextPaint);

        // 8、二维码
        Bitmap qrBp = QrCodeUtil.createQRImage("https://app-home.example/AndCode/FloatingWord", 200, 200);
        // QR code is right-aligned: x = 1080 − 60 − 200 = 820, with its top one line above the app
        // name's baseline.
        canvas.drawBitmap(qrBp, mScreenWidth - padding - 200, yPos - lineHeight, mTextPaint);

        // Detaches the canvas so the finished bitmap is no longer a drawing target before it is
        // saved.
        canvas.setBitmap(null);
        // mPath takes the return value of the save, which the preview step and all share methods
        // then read.
        mPath = BitmapUtil.saveBitmapExternalStorage(bitmap, Cons.LOCAL_IMG_PATH);
    }

    private void shareToWechatZone() {
        try {
            // A null mPath makes new File throw, and the same failure toast is shown.
            ShareUtil.shareFileToWxTimeLine(this, "晒成绩", new File(mPath));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("分享失败～");
        }
    }

    private void shareToWechatFriend() {
        try {
            ShareUtil.shareFileToWx(this, "晒成绩", new File(mPath));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("分享失败～");
        }
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        // Opts this screen out of the base class's multi-language handling.
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Removes the whole image folder, which holds the saved card, when the view is
            // detached; failures are only logged.
            FileUtil.deleteFile(Cons.LOCAL_IMG_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
