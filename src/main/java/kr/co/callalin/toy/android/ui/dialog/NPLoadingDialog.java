/*
 * Subclasses NXProgressDialog with only a constructor that passes the Activity through, so it
 * behaves just as that dialog does.
 */
package kr.co.callalin.toy.android.ui.dialog;

import android.app.Activity;

import kr.co.callalin.mdev.android.view.NXProgressDialog;

/**
 * SDK 화면의 로딩 표시.
 */
public class NPLoadingDialog extends NXProgressDialog {
    public NPLoadingDialog(Activity activity) {
        super(activity);
    }
}
