/*
 * Generic SDK dialog. newInstance puts the theme and layout id in the arguments and keeps the
 * binder in a field, and createView inflates the layout and hands it to the binder to fill.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

/**
 * 레이아웃 하나를 보여 주는 SDK 화면. 내용은 binder가 채운다.
 */
public class NPViewDialog extends NPDialogBase {
    private static final String KEY_LAYOUT = "layout";

    public interface Binder {
        void bind(NPViewDialog dialog, View view);
    }

    private Binder binder;

    public static NPViewDialog newInstance(Activity activity, int layoutResId, Binder binder) {
        NPViewDialog dialog = new NPViewDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        arguments.putInt(KEY_LAYOUT, layoutResId);
        dialog.setArguments(arguments);
        dialog.binder = binder;
        return dialog;
    }

    @Override
    public View createView() {
        // With no binder, the inflated layout is shown unfilled.
        View view = View.inflate(applicationContext, getArguments().getInt(KEY_LAYOUT), null);
        if (binder != null) {
            binder.bind(this, view);
        }
        return view;
    }

    /**
     * Back does what the screen's close button does.
     */
    @Override
    public void onBackPressed() {
        // The layout must contain a view with id closeBtn, because back clicks it.
        findViewById(R.id.closeBtn).performClick();
    }
}
