/*
 * Login method chooser. newInstance stores a copy of the membership list in the arguments, and
 * createView sorts it for the current session type and builds the view. Every close, login or back
 * press goes through takeListener, which hands out the result listener once and dismisses the
 * dialog.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;

/**
 * 로그인 방식을 고르는 화면. 방식을 고르거나 닫으면 리스너에 한 번 알리고 닫힌다.
 */
public class NXPLoginSelectDialog extends NPDialogBase {
    public static final String TAG = "NXPLoginSelectDialog";
    private static final String KEY_MEMBERSHIPS = "memberships";

    private NXPLoginSelectView.NXPLoginButtonClickListener resultListener;

    public static NXPLoginSelectDialog newInstance(Activity activity, List<Integer> memberships) {
        NXPLoginSelectDialog dialog = new NXPLoginSelectDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        // Copied into a fresh ArrayList, so later changes to the caller's list do not reach the
        // dialog; null becomes an empty list.
        arguments.putIntegerArrayList(KEY_MEMBERSHIPS, memberships == null ? new ArrayList<Integer>() : new ArrayList<>(memberships));
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setResultListener(NXPLoginSelectView.NXPLoginButtonClickListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View createView() {
        NXToyLocaleManager locale = NXToyLocaleManager.getInstance(applicationContext);
        NXPLoginSelectView view = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);
        view.setTitleText(locale.getString(R.string.nplogin_title));
        view.setDescriptionText(locale.getString(R.string.nplogin_message));

        List<Integer> memberships = getArguments().getIntegerArrayList(KEY_MEMBERSHIPS);
        // The sort works in place on the argument list, so the view receives the reordered
        // memberships.
        NPLoginUIUtil.sortDisplayPriority(NXToySessionManager.getInstance().getSession().getType(), memberships);
        view.setMembershipList(memberships);
        view.setLoginViewStateChangeListener(new NXPLoginSelectView.NXPLoginButtonClickListener() {
            @Override
            public void onClose() {
                // Each view event is forwarded only if takeListener still holds the listener.
                NXPLoginSelectView.NXPLoginButtonClickListener listener = takeListener();
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onLogin(String loginType) {
                NXPLoginSelectView.NXPLoginButtonClickListener listener = takeListener();
                if (listener != null) {
                    listener.onLogin(loginType);
                }
            }
        });
        return view;
    }

    /**
     * Clears the field before dismissing, so a second event, such as back after a login tap, finds
     * null and reports nothing. The first event wins.
     */
    private NXPLoginSelectView.NXPLoginButtonClickListener takeListener() {
        NXPLoginSelectView.NXPLoginButtonClickListener listener = resultListener;
        resultListener = null;
        dismiss();
        return listener;
    }

    @Override
    public void onBackPressed() {
        // Back counts as closing, so the caller receives onClose.
        NXPLoginSelectView.NXPLoginButtonClickListener listener = takeListener();
        if (listener != null) {
            listener.onClose();
        }
    }
}
