/*
 * Opens the page server's search page in a web dialog. Mode 0 opens the id search, and any other
 * mode value, not just 1, opens the password search. sessionJson is not used.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * 아이디(mode 0) 또는 비밀번호(mode 1) 찾기 페이지.
 */
public class NPNXComSearchIDPWDialog extends NPNXComWebDialog {
    public static NPNXComSearchIDPWDialog newInstance(Activity activity, String sessionJson, int mode) {
        NPNXComSearchIDPWDialog dialog = new NPNXComSearchIDPWDialog();
        String path = mode == 0 ? "/nxcom/search?mode=id" : "/nxcom/search?mode=pw";
        dialog.setArguments(arguments(activity, new NXPWebInfo.Builder(pageUrl(path)).build()));
        return dialog;
    }
}
