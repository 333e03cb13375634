/*
 * Builds a progress dialog from resources found by name through ResourceUtils, so no compiled R
 * class is needed; message text and color are changed later by finding the message view again each
 * time.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Loading dialog: a spinning image above a message, on the "Ixnevio_CommProgressDialog" style.
 */
public class IxnevioCommProgressDialog extends Dialog {

    /**
     * Private, so createDialog is the only way to get an instance with its layout and animation
     * already set.
     */
    private IxnevioCommProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The image starts turning with the given animation once the dialog is drawn.
     */
    public static IxnevioCommProgressDialog createDialog(Context context, int animId) {
        IxnevioCommProgressDialog dialog = new IxnevioCommProgressDialog(context,
                ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog"));
        // The layout must be set first, or the image lookup that follows finds nothing.
        dialog.setContentView(ResourceUtils.getLayoutId(context, "ixnevio_commprogressdialog_layout"));
        ImageView image = (ImageView) dialog.findViewById(ResourceUtils.getId(context,
                "ixnevio_progressdialog_image"));
        // animId is a resource id, not a name; ResourceUtils.getAnimId can supply one.
        image.startAnimation(AnimationUtils.loadAnimation(context, animId));
        return dialog;
    }

    public void setMessage(Context context, String strMessage) {
        // Uses the passed context for the name lookup, while setMessageColor uses the dialog's
        // own.
        TextView message = (TextView) findViewById(ResourceUtils.getId(context,
                "ixnevio_progressdialog_message"));
        message.setText(strMessage);
    }

    public void setMessageColor(int color) {
        TextView message = (TextView) findViewById(ResourceUtils.getId(getContext(),
                "ixnevio_progressdialog_message"));
        message.setTextColor(color);
    }
}
