/*
 * Builds a full-screen web dialog around a WebView. createView creates the WebView and gives it
 * the common web background, then hands off to the base class. initContent parses the web info
 * argument, inflates the full-screen layout, places the WebView in its container and looks up the
 * back, close and progress views into inherited fields. getManagedViewIdList names the IDs of that
 * same layout.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * 전체화면 웹 다이얼로그
 */
public abstract class NPWebDialogFullScreen extends NPWebDialogBase {
    public static final String TAG = NPWebDialogFullScreen.class.getSimpleName();

    @Override
    public View createView() {
        // currentWebView is assigned before delegating to the base createView because initContent
        // adds this instance to the container.
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        return super.createView();
    }

    @Override
    protected List<Integer> getManagedViewIdList() {
        // These IDs belong to the nxp_common_web layout, which uses btnClose/btnBack rather than
        // the title-bar layout's closeBtn/backBtn.
        return Arrays.asList(
                R.id.btnClose,
                R.id.btnBack,
                R.id.npcommon_progress_bar,
                R.id.webViewContainer);
    }

    /**
     * View 초기화
     * @param dialog 초기화 View를 담고있는 다이얼로그
     */
    @Override
    public void initContent(Dialog dialog) {
        // If no KEY_WEB_INFO argument was passed, an empty JSON object is parsed, so webInfo is
        // built from "{}".
        webInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_WEB_INFO, "{}"), NXPWebInfo.class);

        dialog.setContentView(R.layout.nxp_common_web);
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        // MATCH_PARENT on both axes makes the WebView fill the whole container.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The back button keeps its layout visibility here; unlike the title-bar variant, nothing
        // hides it.
        backButton = dialog.findViewById(R.id.btnBack);
        closeButton = dialog.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }
}
