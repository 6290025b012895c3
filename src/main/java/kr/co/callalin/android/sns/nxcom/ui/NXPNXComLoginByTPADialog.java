/*
 * Web dialog that opens the page server's third-party login page for one provider and gives it the
 * result scheme as redirect_uri. When the page navigates to that scheme, the listener gets SUCCESS
 * with token and state in its bundle, and the dialog closes. Closing it any other way reports a
 * cancel instead.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;

/**
 * 외부 계정(Google, Facebook, Naver)으로 넥슨 계정에 로그인하는 웹 페이지. 페이지가 끝나면
 * {@value #RESULT_SCHEME}?token=...&amp;state=... 로 돌아오며, 리스너는 그 token과 state를 받는다.
 */
public class NXPNXComLoginByTPADialog extends NPNXComWebDialog {
    public static final String RESULT_SCHEME = "nxcomtpa://result";

    public static NXPNXComLoginByTPADialog newInstance(Activity activity, String providerServiceName) {
        final NXPNXComLoginByTPADialog dialog = new NXPNXComLoginByTPADialog();
        // The provider name and the scheme are both URI-encoded because they sit inside query
        // parameters.
        NXPWebInfo webInfo = new NXPWebInfo.Builder(pageUrl("/nxcom/tpa?provider=" + Uri.encode(providerServiceName)
                + "&redirect_uri=" + Uri.encode(RESULT_SCHEME)))
                .addScheme(RESULT_SCHEME, new NXPWebSchemeActionListener() {
                    @Override
                    public void actionPerformed(String scheme, String data) {
                        // data is treated as the query part and joined back onto the scheme so Uri
                        // can parse it. A missing token or state is stored as null.
                        Uri result = Uri.parse(RESULT_SCHEME + "?" + data);
                        Bundle extras = new Bundle();
                        extras.putString(NPGetNexonSNDialog.KEY_TPATOKEN, result.getQueryParameter("token"));
                        extras.putString(NPGetNexonSNDialog.KEY_TPASTATE, result.getQueryParameter("state"));
                        // Reporting before dismiss matters: the cancel that onDismiss reports then
                        // finds the listener already cleared.
                        dialog.report(NXToyErrorCode.SUCCESS.getCode(), null, extras);
                        dialog.dismiss();
                    }
                }).build();
        dialog.setArguments(arguments(activity, webInfo));
        dialog.setSchemeActions(webInfo.getSchemeActions());
        return dialog;
    }
}
