package com.lanmerel.femv2.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.log.FLog;

/**
 * App-wide holder of one tip dialog: either the loading tip or a prompt. Showing a new tip
 * closes the previous one. Every method may be called from any thread; the work runs on the main
 * thread. Dialogs are attached to the given context when it is a live Activity, otherwise to the
 * activity AppContext currently holds.
 */
public class DialogUtils {
    private static final String TAG = "DialogUtils";

    private static volatile DialogUtils instance;

    /**
     * The tip on screen, or null once it has been hidden or dismissed.
     */
    public Dialog dialogTip;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface CallBack {
        void onSure();

        void onClose();
    }

    /**
     * The dialog is not closed for the callee; each method gets it to dismiss.
     */
    public interface ButtonCallBack {
        void onBack(Dialog dialog);

        void onWaited(Dialog dialog);
    }

    /**
     * The dialog is not closed for the callee; onClosed gets it to dismiss.
     */
    public interface ClosedButtonCallBack {
        void onClosed(Dialog dialog);
    }

    private DialogUtils() {
    }

    public static DialogUtils getInstance() {
        if (instance == null) {
            synchronized (DialogUtils.class) {
                if (instance == null) {
                    instance = new DialogUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the non-cancelable loading tip with the given message. If the loading tip is already
     * showing on the current activity, only its message changes.
     */
    public void showLoadTip(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity(null);
                if (activity == null) {
                    FLog.log(TAG, "showLoadTip: no activity");
                    return;
                }
                if (dialogTip instanceof CustomProgressDialog && dialogTip.isShowing()
                        && dialogTip.getOwnerActivity() == activity) {
                    ((CustomProgressDialog) dialogTip).setMessage(message);
                    return;
                }
                CustomProgressDialog dialog = CustomProgressDialog.createDialog(activity);
                dialog.dismissAndShowImg(true);
                dialog.setCancelable(false);
                dialog.setMessage(message);
                showAsTip(activity, dialog);
            }
        });
    }

    /**
     * Shows the loading tip with the image only.
     */
    public void showLoadTipNoContent() {
        showLoadTip("");
    }

    /**
     * Closes whichever tip is showing.
     */
    public void hideTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = dialogTip;
                dialogTip = null;
                safeDismiss(dialog);
            }
        });
    }

    /**
     * Prompt with only the sure button.
     */
    public void showTip(Context context, String content, CallBack callBack) {
        showTip(context, content, callBack, true);
    }

    /**
     * Non-cancelable prompt titled R.string.tip. Both buttons close it before calling back.
     *
     * @param onlySure true shows only the sure button, false adds the close button
     */
    public void showTip(final Context context, final String content, final CallBack callBack, final boolean onlySure) {
        showPrompt(context, "showTip", null, content, false, (activity, dialog) -> {
            setButton(dialog, R.id.rightBtn, activity.getString(R.string.sure), v -> {
                safeDismiss(dialog);
                if (callBack != null) {
                    callBack.onSure();
                }
            });
            if (!onlySure) {
                setButton(dialog, R.id.leftBtn, activity.getString(R.string.close), v -> {
                    safeDismiss(dialog);
                    if (callBack != null) {
                        callBack.onClose();
                    }
                });
            }
        });
    }

    /**
     * Prompt with a single close button that hands the dialog to the callback.
     *
     * @param cancelable whether back press and outside taps close it (without a callback)
     */
    public void showTip(final Context context, final String title, final Spanned content, final boolean cancelable,
                        final ClosedButtonCallBack callBack) {
        showPrompt(context, "showTip", title, content, cancelable, (activity, dialog) ->
                setButton(dialog, R.id.rightBtn, activity.getString(R.string.close), handOver(dialog, callBack)));
    }

    /**
     * Non-cancelable connection change prompt: cancel calls onBack, wait calls onWaited. Both get
     * the dialog to dismiss.
     */
    public void showChangeTip(final Context context, final String title, final Spanned content,
                              final ButtonCallBack callBack) {
        showPrompt(context, "showChangeTip", title, content, false, (activity, dialog) -> {
            setButton(dialog, R.id.leftBtn, activity.getString(R.string.cancel),
                    handOver(dialog, callBack == null ? null : callBack::onBack));
            setButton(dialog, R.id.rightBtn, activity.getString(R.string.string_wait),
                    handOver(dialog, callBack == null ? null : callBack::onWaited));
        });
    }

    /**
     * Sets the buttons of a prompt before it is shown.
     */
    private interface PromptButtons {
        void add(Activity activity, Dialog dialog);
    }

    /**
     * On the main thread: builds the prompt on the live activity (title null: R.string.tip), lets
     * buttons add its buttons and shows it as the current tip.
     *
     * @param method the public method's name, for the log when there is no activity
     */
    private void showPrompt(final Context context, final String method, final String title,
                            final CharSequence content, final boolean cancelable, final PromptButtons buttons) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity(context);
                if (activity == null) {
                    FLog.log(TAG, method + ": no activity");
                    return;
                }
                Dialog dialog = createPromptDialog(activity,
                        title == null ? activity.getString(R.string.tip) : title, content);
                buttons.add(activity, dialog);
                dialog.setCancelable(cancelable);
                showAsTip(activity, dialog);
            }
        });
    }

    /**
     * A button listener that hands the dialog to the step, or dismisses it when there is none.
     */
    private static View.OnClickListener handOver(final Dialog dialog, final ClosedButtonCallBack step) {
        return v -> {
            if (step != null) {
                step.onClosed(dialog);
            } else {
                safeDismiss(dialog);
            }
        };
    }

    /**
     * Closes the previous tip, then shows this one as the current tip. The field is cleared when
     * the dialog goes away by any route.
     */
    private void showAsTip(Activity activity, final Dialog dialog) {
        Dialog old = dialogTip;
        dialogTip = null;
        safeDismiss(old);
        dialog.setOwnerActivity(activity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialogTip == dialog) {
                    dialogTip = null;
                }
            }
        });
        try {
            dialog.show();
            dialogTip = dialog;
        } catch (Exception e) {
            // the activity window is gone
            FLog.log(TAG, "show tip failed:" + e.getMessage());
        }
    }

    /**
     * Title, message and two initially hidden buttons (R.layout.tip_dialog_ex).
     */
    private Dialog createPromptDialog(Activity activity, CharSequence title, CharSequence content) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialogEx);
        View layout = LayoutInflater.from(activity).inflate(R.layout.tip_dialog_ex, null);
        ((TextView) layout.findViewById(R.id.titleTv)).setText(title);
        ((TextView) layout.findViewById(R.id.tipTv)).setText(content);
        layout.findViewById(R.id.leftBtn).setVisibility(View.GONE);
        layout.findViewById(R.id.rightBtn).setVisibility(View.GONE);
        layout.findViewById(R.id.bt_split).setVisibility(View.GONE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows a button, and the split line once both buttons are visible.
     */
    private void setButton(Dialog dialog, int buttonId, String text, View.OnClickListener listener) {
        TextView button = (TextView) dialog.findViewById(buttonId);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        boolean both = dialog.findViewById(R.id.leftBtn).getVisibility() == View.VISIBLE
                && dialog.findViewById(R.id.rightBtn).getVisibility() == View.VISIBLE;
        dialog.findViewById(R.id.bt_split).setVisibility(both ? View.VISIBLE : View.GONE);
    }

    /**
     * The given context when it is a live Activity, otherwise the current activity of the app.
     */
    private Activity getActivity(Context context) {
        if (isAlive(context)) {
            return (Activity) context;
        }
        AppContext app = AppContext.getInstance();
        Activity current = app == null ? null : app.currentActivity.get();
        return isAlive(current) ? current : null;
    }

    private static boolean isAlive(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    private static void safeDismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // the window was already removed with its activity
        }
    }

    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
