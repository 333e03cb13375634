/*
 * Shows a payment QR code in a dialog that cannot be dismissed by back or outside taps, and swaps
 * the code for a tappable refresh prompt once a deadline passes. setExpireDelay records the start
 * time and arms a one-shot Timer. When the timer fires, setCodeVisible posts the swap to the UI
 * thread and the timer is dropped. The host calls onActivityStop to cancel the timer and
 * onActivityResume to rearm it with the time left, which is computed from the stored start time.
 * Taps on the close icon and on the expired prompt go to the two caller-set listener interfaces.
 */
package com.bellefen.scancode.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.BitmapUtils;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.store.common.utils.StoreLog;

import java.util.Timer;
import java.util.TimerTask;

public class QRCodeDialog extends Dialog {
    /**
     * Both sizes are in dp and become pixels only when the bitmap is built. The background is 20
     * dp larger than the code, which leaves a 10 dp border on each side.
     */
    private static final int QR_CODE_SIZE = 120;
    private static final int QR_CODE_BG_SIZE = 140;

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnQRCodeListener {
        void onRefresh();
    }

    private RelativeLayout mContainer;
    private ImageView mCloseIv;
    private TextView mTitleTv;
    private TextView mDisplayPrice;
    private TextView mMessageTv;
    private LinearLayout mExpiredLL;
    private TextView mExpiredTv;
    private ImageView mQRCodeIv;
    private TextView mRefreshTv;
    private ImageView mIconIv;

    /**
     * Together with mCreateAtTime this holds the lifetime in milliseconds, which gives the
     * remaining time. Until setExpireDelay runs, both are zero, so isQrCodeExpired reports true
     * and onActivityResume hides the code.
     */
    private long mExpireDelay;
    private long mCreateAtTime;
    private QRCodeDialog.OnCancelListener mOnCancelListener;
    private OnQRCodeListener mListener;
    private Timer mTimer;

    public QRCodeDialog(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        initView();
        initListener();

        // 皮肤
        applySkin();
    }

    private void initView() {
        FCResources res = FCResources.getInstance(getContext());
        setContentView(res.getLayoutId("bellefen_qr_code_dialog"));

        mContainer = findViewById(res.getId("bellefen_qr_code_container"));
        mCloseIv = findViewById(res.getId("bellefen_qr_code_close"));
        mTitleTv = findViewById(res.getId("bellefen_qr_code_title"));
        mDisplayPrice = findViewById(res.getId("bellefen_qr_code_price_tv"));
        mMessageTv = findViewById(res.getId("bellefen_qr_code_msg_tv"));
        mExpiredLL = findViewById(res.getId("bellefen_qr_code_expired_ll"));
        mExpiredTv = findViewById(res.getId("bellefen_qr_code_expired"));
        mQRCodeIv = findViewById(res.getId("bellefen_qr_code_iv"));
        mRefreshTv = findViewById(res.getId("bellefen_qr_code_refresh"));
        mIconIv = findViewById(res.getId("bellefen_qr_code_icon"));

        // Neither back nor an outside tap closes the dialog, so the close icon, through
        // OnCancelListener, is the caller's only signal to dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setTitle(String title) {
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    public void setMessage(String msg) {
        if (mMessageTv != null) {
            mMessageTv.setText(msg);
        }
    }

    public void setDisplayPrice(String displayPrice) {
        if (mDisplayPrice != null) {
            mDisplayPrice.setText(displayPrice);
        }
    }

    public void setPayIcon(int iconRes) {
        if (mIconIv != null) {
            mIconIv.setImageResource(iconRes);
        }
    }

    /**
     * The argument is in seconds, so 30 becomes 30000 ms. If an earlier timer is still pending,
     * startTimer keeps it and this delay is not scheduled, even though the start time is reset.
     */
    public void setExpireDelay(int expireDelay) {
        mExpireDelay = expireDelay * 1000L;
        mCreateAtTime = System.currentTimeMillis();
        startTimer(mExpireDelay);
    }

    /**
     * Compares elapsed time with the lifetime: a 60 s lifetime with 61 s elapsed gives true. The
     * log shows the remaining seconds, which are negative once the code has expired.
     */
    public boolean isQrCodeExpired() {
        long liveTime = System.currentTimeMillis() - mCreateAtTime;
        boolean isExpired = liveTime >= mExpireDelay;
        StoreLog.d("isExpired: " + isExpired + ", QR-code expired delay: " + getLocalExpiredDelay() / 1000L + "s");
        return (System.currentTimeMillis() - mCreateAtTime) >= mExpireDelay;
    }

    public void setContent(String content) {
        Bitmap codeBitmap = createQRCodeBitmap(content);
        if (mQRCodeIv != null) {
            // Without a code the refresh prompt shows instead.
            setCodeVisible(codeBitmap != null);
            // The visibility change is posted, so it runs after this line. For a null bitmap, the
            // posted change clears the image again.
            mQRCodeIv.setImageBitmap(codeBitmap);
        }
    }

    /**
     * Renders the content 120 dp square, then draws it centred on a 140 dp bitmap of the skin
     * background drawable. Returns null without loading the background when QRCodeCreator yields
     * no bitmap.
     */
    private Bitmap createQRCodeBitmap(String content) {
        int width = DeviceUtil.dip2px(getContext(), QR_CODE_SIZE);
        int height = DeviceUtil.dip2px(getContext(), QR_CODE_SIZE);
        Bitmap qrBitmap = QRCodeCreator.getQRCodeBitmap(content, width, height);
        if (qrBitmap != null) {
            int bgWidth = DeviceUtil.dip2px(getContext(), QR_CODE_BG_SIZE);
            int bgHeight = DeviceUtil.dip2px(getContext(), QR_CODE_BG_SIZE);

            FCResources fcResources = FCResources.getInstance(getContext());
            Drawable bgDrawable = fcResources.getDrawable("bellefen_qr_code_bg");
            Bitmap qrBg = BitmapUtils.drawableToBitmap(bgDrawable, bgWidth, bgHeight);

            Bitmap newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(qrBg, 0, 0, new Paint());

            // Centring offset: if dip2px gives 280 px for the background and 240 px for the code,
            // the code is drawn at x = y = 20.
            float x = (bgWidth - width) / 2f;
            float y = (bgHeight - height) / 2f;
            canvas.drawBitmap(qrBitmap, x, y, new Paint());

            // Both sources are already drawn into newBitmap, so they are released here. Only the
            // composed bitmap is returned.
            qrBitmap.recycle();
            qrBg.recycle();
            return newBitmap;
        }
        return null;
    }

    /**
     * Must run after initView, which binds both views. The listener fields are read at click time,
     * so callers may set them later.
     */
    private void initListener() {
        mCloseIv.setOnClickListener(view -> {
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel();
            }
        });
        mExpiredLL.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onRefresh();
            }
        });
    }

    /**
     * View.post runs the change on the UI thread, which lets the Timer thread call this method.
     * Hiding the code also drops the bitmap from the ImageView.
     */
    public void setCodeVisible(boolean isVisible) {
        mExpiredLL.post(() -> {
            // 展示二维码，不展示点击提示
            mExpiredLL.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            mQRCodeIv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (!isVisible) {
                mQRCodeIv.setImageBitmap(null);
            }
        });
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mCloseIv, Skin.Style.ICON_CLOSE),

                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                new Skin.Styleable(mDisplayPrice, Skin.Style.TITLE_A),
                new Skin.Styleable(mMessageTv, Skin.Style.CONTENT_C1),

                new Skin.Styleable(mExpiredTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mRefreshTv, Skin.Style.CONTENT_C2)
        });
    }

    /**
     * A zero or negative delay means the code has already expired, so it is hidden at once and no
     * timer is made.
     */
    private void startTimer(long delay) {
        if (delay <= 0) {
            setCodeVisible(false);
            return;
        }
        // Only one timer exists at a time; while one is pending, further calls change nothing.
        if (mTimer == null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread. The call to cancelTimer afterwards ends that
                    // thread and clears mTimer, so a later startTimer can arm a new timer.
                    setCodeVisible(false);
                    cancelTimer();
                }
            };
            mTimer = new Timer();
            mTimer.schedule(task, delay);
            StoreLog.d("start timer");
        }
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            StoreLog.d("cancel timer");
        }
    }

    /**
     * Remaining lifetime in ms: a 60000 ms lifetime with 45000 ms elapsed gives 15000, and with
     * 70000 ms elapsed gives -10000.
     */
    private long getLocalExpiredDelay() {
        return mExpireDelay - (System.currentTimeMillis() - mCreateAtTime);
    }

    public void setOnQRCodeListener(OnQRCodeListener listener) {
        mListener = listener;
    }

    public void setOnCancelListener(QRCodeDialog.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    /**
     * Rearms the timer with the time still left, so a code that expired while the activity was
     * stopped is hidden at once.
     */
    public void onActivityResume() {
        long expiredDelay = getLocalExpiredDelay();
        StoreLog.d("QR-code expired delay: " + expiredDelay / 1000L + "s");
        startTimer(expiredDelay);
    }

    /**
     * The start time is kept here, so onActivityResume can carry on the same countdown.
     */
    public void onActivityStop() {
        cancelTimer();
    }

}
