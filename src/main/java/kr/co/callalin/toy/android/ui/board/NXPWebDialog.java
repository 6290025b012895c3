/*
 * Shows a web dialog in one of two layouts, picked by the web info's full-screen flag. newInstance
 * stores the theme and the web info as JSON in the arguments. initContent parses that JSON and
 * calls either the title-bar or the full-screen init method. Each init method inflates its layout,
 * adds the WebView and binds the back, close and progress views. getManagedViewIdList reads the
 * same flag, so it returns the IDs of whichever layout was inflated.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * 타이틀바 또는 풀스크린 형태의 웹 다이얼로그
 */
public class NXPWebDialog extends NPWebDialogBase {
    public static final String TAG = NXPWebDialog.class.getSimpleName();

    /**
     * 웹뷰의 기본 UI를 초기화한다.
     * @param dialog 초기화 View를 담고있는 다이얼로그
     */
    private void initDefaultView(Dialog dialog) {
        // Reads webInfo for the title, so webInfo must already be parsed, as initContent does
        // before calling this.
        dialog.setContentView(R.layout.nxp_web);
        backButton = dialog.findViewById(R.id.backBtn);
        // In the title-bar layout the back button starts hidden.
        backButton.setVisibility(View.INVISIBLE);
        ((TextView) dialog.findViewById(R.id.title)).setText(webInfo.getTitle());
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        closeButton = dialog.findViewById(R.id.closeBtn);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }

    /**
     * 풀스크린 형태의 UI를 초기화한다.
     * @param dialog 초기화 View를 담고있는 다이얼로그
     */
    private void initFullScreenView(Dialog dialog) {
        // The full-screen layout has no title view, so the web info title is not shown.
        dialog.setContentView(R.layout.nxp_common_web);
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        backButton = dialog.findViewById(R.id.btnBack);
        closeButton = dialog.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }

    /**
     * 인스턴스 만들기
     * @param webInfo 웹정보,
     * @return 인스턴스
     */
    public static NXPWebDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NXPWebDialog dialog = new NXPWebDialog();

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        arguments.putString(KEY_WEB_INFO, NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View createView() {
        // Created before delegating to the base createView because both init methods add this
        // WebView to the container.
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);

        return super.createView();
    }

    @Override
    public String getDialogName() {
        return "webview";
    }

    @Override
    protected List<Integer> getManagedViewIdList() {
        // Depends on webInfo, so it gives the right list only once initContent has parsed it.
        // Full-screen uses btnClose/btnBack; otherwise closeBtn/backBtn plus title.
        return webInfo.isFullScreen()
                ? Arrays.asList(R.id.btnClose, R.id.btnBack, R.id.npcommon_progress_bar, R.id.webViewContainer)
                : Arrays.asList(R.id.backBtn, R.id.title, R.id.webViewContainer, R.id.closeBtn, R.id.npcommon_progress_bar);
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    /**
     * View 초기화
     * @param dialog 초기화 View를 담고있는 다이얼로그
     */
    @Override
    void initContent(Dialog dialog) {
        // Parsed first because the branch below and getManagedViewIdList both read isFullScreen; a
        // missing argument is parsed as "{}".
        webInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_WEB_INFO, "{}"), NXPWebInfo.class);

        if (webInfo.isFullScreen()) {
            initFullScreenView(dialog);
        } else {
            initDefaultView(dialog);
        }
    }
}
