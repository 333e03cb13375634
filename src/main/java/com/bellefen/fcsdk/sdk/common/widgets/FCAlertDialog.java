/*
 * Inflates the alert layout with the FCThemeDialog theme and binds its five views once, through
 * ids that FCResources resolves by name. The setters then change those views directly and may be
 * called before or after show(). Button and close listeners only run what they are given, so they
 * must dismiss the dialog themselves when it should close.
 */
package com.bellefen.fcsdk.sdk.common.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;

/**
 * The SDK's alert dialog: a title, a message, up to two buttons and a close icon.
 */
public class FCAlertDialog extends Dialog {
    private final TextView titleTv;
    private final TextView messageTv;
    private final Button negativeBtn;
    private final Button positiveBtn;
    private final ImageView closeIv;

    public FCAlertDialog(Activity activity) {
        this(activity, FCStyle.DialogStyle.C);
    }

    public FCAlertDialog(Activity activity, FCStyle.DialogStyle style) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCThemeDialog"));
        setOwnerActivity(activity);
        FCResources resources = FCResources.getInstance(activity);
        setContentView(resources.getLayoutId("fcsdk_alert_dialog"));
        titleTv = findViewById(resources.getId("fcsdk_alert_dialog_title"));
        messageTv = findViewById(resources.getId("fcsdk_alert_dialog_message"));
        negativeBtn = findViewById(resources.getId("fcsdk_alert_dialog_negative"));
        positiveBtn = findViewById(resources.getId("fcsdk_alert_dialog_positive"));
        closeIv = findViewById(resources.getId("fcsdk_alert_dialog_close"));
        // Width is the screen width times the style's ratio, so 1080 px at 0.8 gives 864 px;
        // height wraps the content.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * style.widthRatio);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitleText(FCStyle.TitleStyle style, String text) {
        // The title size comes only from the TitleStyle and is set in sp, so it follows the user's
        // font scale.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSp);
        titleTv.setText(text);
    }

    public void setMessageText(String text) {
        messageTv.setText(text);
    }

    public void setMessageTextAlignment(int alignment) {
        messageTv.setTextAlignment(alignment);
    }

    public void setMessageTextGravity(int gravity) {
        messageTv.setGravity(gravity);
    }

    /**
     * The message view's layout params must be margin params, or the cast throws. The dp value
     * goes through dip2px, so 10 dp at density 3 becomes 30 px.
     */
    public void setMessageMarginTop(int dp) {
        ((ViewGroup.MarginLayoutParams) messageTv.getLayoutParams()).topMargin = DeviceUtil.dip2px(getContext(), dp);
        // Changing the params object in place does not trigger a new layout, so requestLayout is
        // needed for the margin to take effect.
        messageTv.requestLayout();
    }

    public void setMessageLineSpacing(int dp) {
        messageTv.setLineSpacing(DeviceUtil.dip2px(getContext(), dp), 1f);
    }

    public void setNegativeButton(FCStyle.ButtonStyle style, String text, View.OnClickListener listener) {
        setButton(negativeBtn, style, text, listener);
    }

    public void setPositiveButton(FCStyle.ButtonStyle style, String text, View.OnClickListener listener) {
        setButton(positiveBtn, style, text, listener);
    }

    public void setCloseButton(View.OnClickListener listener) {
        closeIv.setVisibility(View.VISIBLE);
        closeIv.setOnClickListener(listener);
    }

    /** Whether a touch outside or the back key closes the dialog. */
    public void setClickedCancelable(boolean cancelable) {
        setCancelable(cancelable);
        // Both flags are set so that false turns off back-key and outside-touch cancelling
        // together. setCanceledOnTouchOutside(true) alone would also make the dialog cancelable.
        setCanceledOnTouchOutside(cancelable);
    }

    private void setButton(Button button, FCStyle.ButtonStyle style, String text, View.OnClickListener listener) {
        // Buttons are made visible only here, so a button never passed to a setter keeps whatever
        // visibility the layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setBackgroundColor(style.backgroundColor);
        button.setTextColor(style.textColor);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
