/*
 * Version 2 terms screen. The caller supplies the terms through setAgreeTermsList, and agreeing
 * goes through NXPTermsV2.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;

/**
 * 약관 2판의 동의 화면. 동의하면 새 npToken과 약관 목록이 세션에 남는다.
 */
public class NXPTermsDialog extends NXPTermsDialogBase {
    public static NXPTermsDialog newInstance(Activity activity, boolean isPreAgreement, boolean isCancelConfirmView) {
        NXPTermsDialog dialog = new NXPTermsDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        dialog.setArguments(arguments);
        // The pre-agreement never asks before it cancels.
        dialog.cancelConfirm = !isPreAgreement && isCancelConfirmView;
        return dialog;
    }

    public void setAgreeTermsList(List<NXToyTerm> terms) {
        // May run before the view exists; the base then keeps the list and draws it in createView.
        showTerms(terms);
    }

    @Override
    protected void agree(List<NXToyTerm> agreedTerms) {
        // resultListener is passed straight on, so the caller gets NXPTermsV2's result unchanged.
        new NXPTermsV2().agree(getActivity(), agreedTerms, resultListener);
    }
}
