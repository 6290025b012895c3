/*
 * Web dialog that loads the given url as it is, without pageUrl, so the caller supplies the full
 * address. sessionJson is not passed on.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * 본인 인증 페이지(url).
 */
public class NPNXComUserAuthWebDialog extends NPNXComWebDialog {
    public static NPNXComUserAuthWebDialog newInstance(Activity activity, String url, String sessionJson) {
        NPNXComUserAuthWebDialog dialog = new NPNXComUserAuthWebDialog();
        dialog.setArguments(arguments(activity, new NXPWebInfo.Builder(url).build()));
        return dialog;
    }
}
