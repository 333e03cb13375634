/*
 * Keeps at most one loading spinner and one shared alert dialog alive across the app through
 * static fields. showProgress creates the spinner only when none exists, and dismiss clears it.
 * The two showDialog variants and showDialog_yesButton each fill the shared AlertDialog with a
 * different layout: a web page with two buttons, a title and message with two buttons, or a title
 * and message with one button. Each keeps references to that layout's views and sizes the window
 * to half the screen. The color setters and setFullScreen act on whatever was shown last, so they
 * must follow a show call; dialogDismiss closes the dialog and drops every reference.
 */
package com.ixnevio.gamecenter.utl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class DialogManager {
    /**
     * The spinner currently on screen, or null; while it is non-null, showProgress does nothing.
     */
    private static IxnevioCommProgressDialog dialog;
    /**
     * Shared alert dialog, built on the first show call with that call's context and style and
     * reused by every later call until dialogDismiss sets it back to null.
     */
    private static AlertDialog tDialog;
    /**
     * Views of the most recent dialog content, kept so the color setters can reach them; each show
     * call overwrites or nulls them to match its own layout.
     */
    private static TextView title, message;
    private static WebView webView;
    private static Button yesButtton, cancleButton;

    /**
     * 创建菊花
     *
     * @param text
     * @param cancelable 可取消 ture false
     */
    public static void showProgress(Context context, CharSequence text,
                                    boolean indeterminate, boolean cancelable) {

        // A second call while a spinner is showing is ignored, so the text and cancelable flag
        // stay as the first call gave them.
        if (dialog == null) {
            dialog = IxnevioCommProgressDialog.createDialog(context,
                    ResourceUtils.getAnimId(context, "ixnevio_progressdialog_anim"));
            // Concatenating with an empty string turns the CharSequence into a String; a null text
            // becomes the word null.
            dialog.setMessage(context, "" + text);
            dialog.setCancelable(cancelable);
            if(cancelable){
                // Cancelling must go through dismiss so the static field is cleared; if it stayed
                // non-null, every later showProgress would be skipped.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DialogManager.dismiss();
                    }
                });
            }
            dialog.show();
        }
    }

    /**
     * Works only while a spinner exists, because dialog is null before showProgress and after
     * dismiss or cancel.
     */
    public static void setProgressMessageColor(int color) {
        dialog.setMessageColor(color);
    }

    /**
     * Does nothing when no spinner exists; nulling the field lets the next showProgress create a
     * fresh spinner.
     */
    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    //Dialog 第二种方式，该dialog 没有标题，全部显示范围是webview的内容，也就是
    //弹出对话框可灵活修改
    public static void showDialog(Context context, String webviewurl, String yesText,
                                  View.OnClickListener pOnClickListener, String cancelText, View.OnClickListener cOnClickListener) {
        // The view is inflated with a null parent, so it is not attached to anything until
        // setContentView below.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(
                ResourceUtils.getLayoutId(context, "ixnevio_alerdialog_layout"), null);
        webView = (WebView) dialogView.findViewById(ResourceUtils.getId(context,
                "ixnevio_webview"));
        // This layout has no text views, so references left from an earlier title and message
        // dialog are cleared and the color setters skip them.
        title = message = null;
        yesButtton = (Button) dialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_yes_button"));
        cancleButton = (Button) dialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_cancel_button"));
        yesButtton.setOnClickListener(pOnClickListener);
        yesButtton.setText(yesText);
        cancleButton.setOnClickListener(cOnClickListener);
        cancleButton.setText(cancelText);

        WebSettings webSettings = webView.getSettings();
        //让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(webviewurl);
        //如果不设置WebViewClient，再次请求url时，默认走系统浏览器
        webView.setWebViewClient(new WebViewClient() {
            // Each followed link is loaded into the same view, and returning true marks it as
            // handled, so navigation stays inside the dialog.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The dialog is created only once; later calls reuse it and only swap its content, so the
        // style and the non-cancelable setup from the first call persist. With cancel and outside
        // touch both off, only the button listeners or dialogDismiss close it.
        if (tDialog == null) {
            tDialog = new AlertDialog.Builder(
                    context,
                    ResourceUtils.getStyleId(context,
                            "Ixnevio_CommProgressDialog")).create();
            tDialog.setCancelable(false);
            tDialog.setCanceledOnTouchOutside(false);
        }

        // show() runs before setContentView because AlertDialog installs its own content the first
        // time it is shown; setting the view afterwards replaces that content.
        tDialog.show();
        tDialog.setContentView(dialogView);
        Window window = tDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Example: a size of 1080 by 1920 gives a 540 by 960 window; a width of 400 would give
        // 200, which the check below raises to 250.
        int[] size = ScreenUtil.getScreentSize(context);
        p.width = (int) (size[0] * 0.5);    //宽度为屏幕宽度的 50%
        p.height = (int) (size[1] * 0.5); //高度为屏幕高度的50%

        System.out.println("p.width:" + p.width);
        // Only the width has a floor; the height keeps its half-screen value even on very small
        // screens.
        if (p.width < 250) {
            p.width = 250;
        }
        window.getCurrentFocus();
        window.setAttributes(p);// 这个参数必须设置，否则p.width和height不会生效
    }

    //Dialog 第一种方式，该dialog 有标题 内容 和按键操作
    public static void showDialog(Context context,  String strTitle, String strText,String yesText,
                                  View.OnClickListener pOnClickListener,String cancelText, View.OnClickListener cOnClickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same steps as the web-view variant, but with a layout holding title and message text
        // views instead of a page.
        View dialogView = inflater.inflate(
                ResourceUtils.getLayoutId(context, "ixnevio_alerdialogview_layout"), null);

        title = (TextView)dialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_title_textview"));
        message = (TextView)dialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_message_textview"));
        yesButtton = (Button) dialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_yes_button"));
        cancleButton = (Button) dialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_cancel_button"));
        yesButtton.setOnClickListener(pOnClickListener);
        yesButtton.setText(yesText);
        cancleButton.setOnClickListener(cOnClickListener);
        cancleButton.setText(cancelText);
        title.setText(strTitle);
        // ScrollingMovementMethod lets a long message scroll inside its TextView instead of
        // overflowing the half-screen window.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setText(strText);


        if (tDialog == null) {
            tDialog = new AlertDialog.Builder(
                    context,
                    ResourceUtils.getStyleId(context,
                            "Ixnevio_CommProgressDialog")).create();
            tDialog.setCancelable(false);
            tDialog.setCanceledOnTouchOutside(false);
        }

        tDialog.show();
        tDialog.setContentView(dialogView);
        Window window = tDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Sizing matches the web-view variant: half of each screen dimension, with a width of at
        // least 250.
        int[] size = ScreenUtil.getScreentSize(context);
        p.width = (int) (size[0] * 0.5);    //宽度为屏幕宽度的 50%
        p.height = (int) (size[1] * 0.5); //高度为屏幕高度的50%

        System.out.println("p.width:" + p.width);
        if (p.width < 250) {
            p.width = 250;
        }
        window.getCurrentFocus();
        window.setAttributes(p);// 这个参数必须设置，否则p.width和height不会生效
    }

     /**
      * Unlike the other variants, this one shows the dialog first and then sets the layout on its
      * window by resource id, so the views are looked up through the window rather than through an
      * inflated view.
      */
     public static void showDialog_yesButton(Context context,  String strTitle, String strText,String yesText,
                                  View.OnClickListener pOnClickListener) {
        if (tDialog == null) {
            tDialog = new AlertDialog.Builder(
                    context,
                    ResourceUtils.getStyleId(context,
                            "Ixnevio_CommProgressDialog")).create();
            tDialog.setCancelable(false);
            tDialog.setCanceledOnTouchOutside(false);
        }

        tDialog.show();
        tDialog.getWindow().setContentView(ResourceUtils.getLayoutId(context, "ixnevio_alerdialog_layout_yesbutton"));

         title = (TextView)tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_title_textview"));
         title .setText(strTitle);

         message = (TextView)tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_message_textview"));
         message.setMovementMethod(ScrollingMovementMethod.getInstance());
         message.setText(strText);

         yesButtton = (Button) tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_yes_button"));
         // The one-button layout has no cancel button; nulling the field keeps
         // setDialogButtonTextColor from coloring a button left over from an earlier dialog.
         cancleButton = null;

         yesButtton.setOnClickListener(pOnClickListener);
         yesButtton.setText(yesText);


        Window window = tDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        int[] size = ScreenUtil.getScreentSize(context);
        p.width = (int) (size[0] * 0.5);    //宽度为屏幕宽度的 50%
        p.height = (int) (size[1] * 0.5); //高度为屏幕高度的50%

        System.out.println("p.width:" + p.width);
        if (p.width < 250) {
            p.width = 250;
        }
        window.getCurrentFocus();
        window.setAttributes(p);// 这个参数必须设置，否则p.width和height不会生效


    }

    /**
     * Closes the shared dialog and clears every view reference, so the next show call builds a new
     * AlertDialog with its own context and the color setters become no-ops.
     */
    public static void dialogDismiss() {

        if (tDialog != null) {
            tDialog.dismiss();
            tDialog = null;
        }
        title = message = null;
        webView = null;
        yesButtton = cancleButton = null;
    }

    /**
     * Each color setter returns the shared dialog so the caller can keep working with it; the
     * value is null before any show call and after dialogDismiss.
     */
    public static AlertDialog setDialogTitleTextColor(int color) {
        if(title != null)title.setTextColor(color);
        return tDialog;
    }
    public static AlertDialog setDialogMessageTextColor(int color) {
        if(message != null)message.setTextColor(color);
        return tDialog;
    }
    public static AlertDialog setDialogButtonTextColor(int color) {
        if(yesButtton != null)yesButtton.setTextColor(color);
        if(cancleButton != null)cancleButton.setTextColor(color);
        return tDialog;
    }
    /**
     * Requires a dialog from one of the show calls, since tDialog is used without a null check.
     * Resizes the shown window to 80% of each screen dimension, e.g. 1080 by 1920 becomes 864 by
     * 1536, with the same 250 width floor.
     */
    public static void setFullScreen(Context context) {

        Window window = tDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        int[] size = ScreenUtil.getScreentSize(context);
        p.width = (int) (size[0] * 0.8);    //宽度为屏幕宽度的 80%
        p.height = (int) (size[1] * 0.8); //高度为屏幕高度的80%

        System.out.println("p.width:" + p.width);
        if (p.width < 250) {
            p.width = 250;
        }
        window.getCurrentFocus();
        window.setAttributes(p);// 这个参数必须设置，否则p.width和height不会生效
    }
}
