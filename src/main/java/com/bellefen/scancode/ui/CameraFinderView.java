/*
 * Draws the scan overlay on top of the camera preview: a translucent mask outside the finder
 * rectangle supplied by the CameraManager, a thin outline with thick corner marks, title and
 * message text wrapped above the frame, and an animated scan line. Nothing is drawn until
 * setCameraManager has been called and that manager returns a rectangle. onResume forces a redraw,
 * and every draw restarts the scan line. The scan line is a separate ImageView added once to the
 * parent RelativeLayout, and release stops its animation.
 */
package com.bellefen.scancode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.scancode.camera.CameraManager;
import com.bellefen.store.common.utils.StoreLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 扫码界面View
 */
public final class CameraFinderView extends View {

    private Paint mMaskPaint;
    private Paint mFrameLinePaint;
    private Paint mCornerPaint;
    private Paint mTextPaint;
    /**
     * Created lazily on the first draw and kept afterwards, so it is added to the parent only
     * once.
     */
    private ImageView mScanlineView;
    /**
     * Built once from the first frame rectangle, so its travel distance does not follow later
     * changes to that rectangle.
     */
    private TranslateAnimation mTranslateAnimation;
    private CameraManager mCameraManager;

    private static final String MASK_DEFAULT_COLOR = "#70000000";
    private static final int CORNER_WIDTH_DP = 6;
    private static final int CORNER_LENGTH_DP = 30;
    private static final int SCAN_LINE_HEIGHT_DP = 20;

    public CameraFinderView(Context context) {
        super(context, null);
        initPaint();
    }

    public CameraFinderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initPaint();
    }

    private void initPaint() {
        initMaskPaint();
        initFrameLinePaint();
        initRectCornerPaint();
        initTextPaint();
        // Runs last because it replaces the typeface on the text paint created just before it.
        applySkin();
    }

    private void initMaskPaint() {
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setColor(Color.parseColor(MASK_DEFAULT_COLOR));
    }

    private void initFrameLinePaint() {
        mFrameLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFrameLinePaint.setStrokeWidth(dp2px(getContext(), 1));
        mFrameLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void initRectCornerPaint() {
        mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCornerPaint.setColor(Color.parseColor("#FEC805"));
        mCornerPaint.setStrokeWidth(dp2px(getContext(), 1));
        mCornerPaint.setStyle(Paint.Style.FILL);
    }

    private void initTextPaint() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.parseColor("#ffffff"));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getContext().getResources().getDisplayMetrics()));
    }

    private void applySkin() {
        JSONObject data = Skin.getStyleData(getContext(), Skin.Style.TITLE_B1.name);
        // With no style data the default typeface stays in use.
        if (data != null) {
            String fontPath = Skin.getProperty(data, "fontPath");
            mTextPaint.setTypeface(Skin.getFontTypeface(getContext(), fontPath));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        StoreLog.d("onDraw: ");
        Rect finderFrameRect = getFinderFrameRect();
        // Without a rectangle the whole overlay, the mask included, is skipped.
        if (finderFrameRect != null) {
            int width = getWidth();
            int height = getHeight();
            drawMaskView(canvas, finderFrameRect, width, height);
            drawFinderRect(canvas, finderFrameRect);
            drawText(canvas, finderFrameRect);
            // Called on every draw, so each invalidate restarts the scan line from the top of the
            // frame.
            addScanLineAnimation(finderFrameRect);
        }
    }

    /**
     * 绘制预览矩形框的上方的文字
     */
    private void drawText(Canvas canvas, Rect finderFrameRect) {
        if (canvas == null || finderFrameRect == null) {
            return;
        }

        FCResources resources = FCResources.getInstance(getContext());
        String title = resources.getString("bellefen_scancode_title");
        String message = resources.getString("bellefen_scancode_message");

        //  预览框上方标题和内容随着中间区域宽度和屏幕尺寸变化进行自动换行，文本居中
        List<String> textList = new ArrayList<>();
        textList.addAll(getTextList(finderFrameRect, title));
        textList.addAll(getTextList(finderFrameRect, message));

        int margin = dp2px(getContext(), 6);
        int bottomMargin = dp2px(getContext(), 15);
        // Line spacing is the title's text height plus 6 dp, and it is used for every line,
        // message lines included.
        int offset = getTextRect(title).height()+margin;
        for (int i = 0; i<textList.size(); i++) {
            String text = textList.get(i);
            Rect textRect = getTextRect(text);
            // Each line is centred across the whole view width, not only the frame.
            int startX = (getWidth() - textRect.width()) / 2;
            int startY = finderFrameRect.top - (textList.size() - i - 1) * offset - bottomMargin;
            canvas.drawText(text, startX, startY, mTextPaint);
        }
    }

    /**
     * 文本自动换行显示
     * @param finderFrameRect  扫码框
     * @param text  需要显示的文本内容
     */
    private List<String> getTextList(Rect finderFrameRect, String text) {
        List<String> textList = new ArrayList<>();
        // Empty text or a null frame gives an empty list.
        if (!TextUtils.isEmpty(text) && finderFrameRect != null) {
            // Greedy wrap: the prefix from start grows by one character each step. Once it is
            // wider than the frame, the text before the last character is emitted and a new line
            // begins at that character. E.g. with a 100 px frame and 30 px characters, "ABCD"
            // overflows at i=4, giving "ABC", and the end-of-text step then adds "D".
            int start = 0;
            Rect textRect;
            for (int i=0; i<=text.length(); i++) {
                String sub = text.substring(start, i);
                textRect = getTextRect(sub);
                if (textRect.width() > finderFrameRect.width()) {
                    textList.add(text.substring(start, i-1));
                    start = i - 1;
                }
                if (i == text.length()) {
                    textList.add(text.substring(start, i));
                }
            }
        }
        return textList;
    }

    private Rect getTextRect(String text) {
        if (mTextPaint != null && !TextUtils.isEmpty(text)) {
            Rect textRect = new Rect();
            mTextPaint.getTextBounds(text, 0, text.length(), textRect);
            return textRect;
        }
        // An empty rectangle measures zero wide, so the empty prefix at i=0 never causes a wrap.
        return new Rect();
    }

    /**
     * @description 绘制边框以外的阴影区域
     */
    private void drawMaskView(Canvas canvas, Rect rect, int viewWidth, int viewHeight) {
        if (canvas == null || rect == null) {
            return;
        }

        // Four bands cover everything outside the frame: full-width strips above and below, and
        // side strips between them. The +1 starts the right and bottom bands one pixel past the
        // frame edge.
        canvas.drawRect(0, 0, viewWidth, rect.top, mMaskPaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, mMaskPaint);
        canvas.drawRect(rect.right + 1, rect.top, viewWidth, rect.bottom + 1, mMaskPaint);
        canvas.drawRect(0, rect.bottom + 1, viewWidth, viewHeight, mMaskPaint);
    }

    /**
     * @description 预览区域边框绘制
     */
    private void drawFinderRect(Canvas canvas, Rect rect) {
        if (canvas == null || rect == null) {
            return;
        }

        // Corner marks are 30 dp long and 6 dp thick, filled at each corner over the 1 dp outline.
        int cornerLength = dp2px(getContext(), CORNER_LENGTH_DP);
        int cornerWidth = dp2px(getContext(), CORNER_WIDTH_DP);

        canvas.drawRect(rect, mFrameLinePaint);
        //左上角垂直线
        canvas.drawRect(rect.left + cornerWidth, rect.top, rect.left, rect.top + cornerLength, mCornerPaint);
        //左上角水平线
        canvas.drawRect(rect.left + cornerWidth, rect.top + cornerWidth, rect.left + cornerLength, rect.top, mCornerPaint);
        //右上角垂直线
        canvas.drawRect(rect.right, rect.top, rect.right - cornerWidth, rect.top + cornerLength, mCornerPaint);
        //右上角水平线
        canvas.drawRect(rect.right - cornerLength, rect.top + cornerWidth, rect.right - cornerWidth, rect.top, mCornerPaint);
        //左下角垂直线
        canvas.drawRect(rect.left + cornerWidth, rect.bottom - cornerLength, rect.left, rect.bottom, mCornerPaint);
        //左下角水平线
        canvas.drawRect(rect.left + cornerWidth, rect.bottom, rect.left + cornerLength, rect.bottom - cornerWidth, mCornerPaint);
        //右下角垂直线
        canvas.drawRect(rect.right - cornerWidth, rect.bottom - cornerLength, rect.right, rect.bottom, mCornerPaint);
        //右下角水平线
        canvas.drawRect(rect.right - cornerLength, rect.bottom - cornerWidth, rect.right, rect.bottom, mCornerPaint);
    }

    /**
     * @description 添加扫描线动画
     */
    private void addScanLineAnimation(Rect rect) {
        if (rect == null) {
            return;
        }

        if (mScanlineView == null) {
            mScanlineView = new ImageView(getContext());
            mScanlineView.setBackgroundResource(
                    FCResources.getInstance(getContext()).getDrawableId("bellefen_scancode_ic_line"));
            // The line is as wide as the frame and is placed by margins taken from the frame's
            // left and top.
            int width = rect.width();
            int height = dp2px(getContext(), SCAN_LINE_HEIGHT_DP);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.setMarginStart(rect.left);
            layoutParams.setMargins(0, rect.top, 0, 0);
            // The line is only attached when the parent is a RelativeLayout; otherwise the view
            // exists but is never shown.
            if (getParent() instanceof RelativeLayout) {
                StoreLog.e("addView");
                layoutParams.addRule(RelativeLayout.END_OF);
                ((RelativeLayout) getParent()).addView(mScanlineView, layoutParams);
            }
        }
        startScanLineAnimation(rect);
    }

    /**
     * @description 扫描线开始进行动画，扫描过程中一直重复
     */
    private void startScanLineAnimation(Rect scanRect) {
        if (scanRect == null) {
            return;
        }

        int scanlineHeight = dp2px(getContext(), SCAN_LINE_HEIGHT_DP);
        if (mTranslateAnimation == null) {
            // The line moves from the frame top to the frame height minus its own height, so its
            // bottom stops at the frame bottom. Duration is 1500*5/3 = 2500 ms, linear, repeating
            // without end.
            mTranslateAnimation = new TranslateAnimation(0, 0, 0, (scanRect.height() - scanlineHeight));
            mTranslateAnimation.setInterpolator(new LinearInterpolator());
            mTranslateAnimation.setDuration(1500 * 5 / 3);
            mTranslateAnimation.setRepeatCount(Animation.INFINITE);
        }

        if (mScanlineView != null) {
            mScanlineView.startAnimation(mTranslateAnimation);
        }
    }

    /**
     * @description 扫描线停止进行动画，停止扫码后回收相关资源
     */
    private void stopScanLineAnimation() {
        // Clears the view's animation and cancels the shared animation object; the line view
        // itself stays in the parent.
        if (mScanlineView != null) {
            mScanlineView.clearAnimation();
        }

        if (mTranslateAnimation != null) {
            mTranslateAnimation.cancel();
        }
    }

    private int dp2px(Context context, int value) {
        // The result is truncated to int, e.g. 6 dp at density 2.75 gives 16.5 and so 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private Rect getFinderFrameRect() {
        if (mCameraManager != null) {
            return mCameraManager.getFinderFrameRect();
        }
        return null;
    }

    /**
     * Must be called before a draw for anything to appear.
     */
    public void setCameraManager(CameraManager cameraManager) {
        this.mCameraManager = cameraManager;
    }

    /**
     * Invalidates so onDraw runs again and restarts the scan line.
     */
    public void onResume() {
        invalidate();
    }

    public void release() {
        stopScanLineAnimation();
    }

}
