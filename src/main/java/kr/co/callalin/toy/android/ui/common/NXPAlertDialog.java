/*
 * A Dialog without a title whose content is an inflated NXPAlertView, set up only through the
 * nested Builder, which makes the one dialog instance in its constructor. Every button listener is
 * wrapped by dismissAfter, so the caller's code runs first and the dialog then closes. create
 * hands back that same instance without showing it; show displays it and returns it.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.common.view.NXPAlertView;

/**
 * 메시지와 확인/취소 버튼이 있는 알림창. 버튼을 누르면 그 리스너를 부른 뒤 닫힌다.
 */
public class NXPAlertDialog extends Dialog {
    private final NXPAlertView alertView;

    /**
     * Private, so dialogs come only from the Builder.
     */
    private NXPAlertDialog(Activity activity) {
        super(activity);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The cast needs the layout's root to be an NXPAlertView, or inflation ends in
        // ClassCastException.
        alertView = (NXPAlertView) View.inflate(activity, R.layout.nxp_alert_view, null);
        setContentView(alertView);
    }

    /**
     * A null listener is allowed, and the wrapper then only dismisses; the Builder's default
     * positive button uses exactly that.
     */
    private View.OnClickListener dismissAfter(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        };
    }

    public static class Builder {
        private final NXPAlertDialog dialog;

        public Builder(Activity activity) {
            // The dialog exists from the start, so each setter writes straight into its view, and
            // calling setters after show changes the dialog already on screen.
            dialog = new NXPAlertDialog(activity);
            dialog.alertView.setTitle(null);
            // By default the positive button just closes the dialog, even if setPositiveButton is
            // never called.
            dialog.alertView.setPositiveButtonClickListener(dialog.dismissAfter(null));
        }

        public Builder setMessage(String message) {
            dialog.alertView.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            dialog.alertView.setPositiveButtonText(text);
            dialog.alertView.setPositiveButtonClickListener(dialog.dismissAfter(listener));
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            dialog.alertView.setNegativeButtonText(text);
            dialog.alertView.setNegativeButtonClickListener(dialog.dismissAfter(listener));
            return this;
        }

        /**
         * The cancel listener runs when the dialog is cancelled, for example with the back key;
         * closing through a button's dismiss does not call it.
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        /**
         * Builds nothing new: repeated calls return the same instance.
         */
        public NXPAlertDialog create() {
            return dialog;
        }

        public NXPAlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
