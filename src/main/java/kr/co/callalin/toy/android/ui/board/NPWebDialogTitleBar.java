/*
 * Builds a web dialog with a title bar above a WebView. createView creates the WebView, and
 * initContent parses the web info argument, inflates the title-bar layout and shows the web info
 * title. It then places the WebView in its container and binds the back, close and progress views
 * to inherited fields. getManagedViewIdList lists the IDs of that layout, including the title
 * view.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * 타이틀바가 있는 Web다이얼로그
 * */
public abstract class NPWebDialogTitleBar extends NPWebDialogBase {
    public static final String TAG = NPWebDialogTitleBar.class.getSimpleName();

    @Override
    public View createView() {
        // Created before delegating to the base createView, since initContent later adds this same
        // WebView to the container.
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        return super.createView();
    }

    @Override
    List<Integer> getManagedViewIdList() {
        // Unlike the full-screen variant, this list includes R.id.title because nxp_web has a
        // title bar.
        return Arrays.asList(
                R.id.backBtn,
                R.id.title,
                R.id.webViewContainer,
                R.id.closeBtn,
                R.id.npcommon_progress_bar);
    }

    /**
     * View 초기화
     * @param dialog 초기화 View를 담고있는 다이얼로그
     */
    @Override
    public void initContent(Dialog dialog) {
        // Falls back to "{}" when no web info argument was passed, so webInfo is parsed from an
        // empty JSON object.
        webInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_WEB_INFO, "{}"), NXPWebInfo.class);

        dialog.setContentView(R.layout.nxp_web);
        backButton = dialog.findViewById(R.id.backBtn);
        // The back button starts invisible, and nothing in this class makes it visible again.
        backButton.setVisibility(View.INVISIBLE);
        ((TextView) dialog.findViewById(R.id.title)).setText(webInfo.getTitle());
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        // The WebView fills the container in both directions.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        closeButton = dialog.findViewById(R.id.closeBtn);

        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }
}
