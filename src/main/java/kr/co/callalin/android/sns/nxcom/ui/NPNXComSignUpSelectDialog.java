/*
 * Web dialog that opens the page server's /nxcom/signup path. extraData is not passed to the page,
 * and setGoogleSignIn keeps nothing.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;

import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * 넥슨 계정 가입 페이지.
 */
public class NPNXComSignUpSelectDialog extends NPNXComWebDialog {
    public static NPNXComSignUpSelectDialog newInstance(Activity activity, String extraData) {
        NPNXComSignUpSelectDialog dialog = new NPNXComSignUpSelectDialog();
        dialog.setArguments(arguments(activity, new NXPWebInfo.Builder(pageUrl("/nxcom/signup")).build()));
        return dialog;
    }

    /**
     * 가입 페이지는 웹으로만 진행한다.
     */
    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
    }
}
