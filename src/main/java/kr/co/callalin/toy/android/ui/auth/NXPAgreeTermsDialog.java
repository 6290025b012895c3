/*
 * Version 1 terms screen built on NXPTermsDialogBase. Once the activity is created it fetches the
 * term list, keeps the requested ids and hands them to the base for display. On agreement it sends
 * the checked terms through NXPTermsV1 and forwards the result to the base's resultListener.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 약관 1판의 동의 화면. 서버의 약관 목록 가운데 termIds의 약관을(null이면 모두) 보여 준다.
 * saveTermsList면 동의한 약관을 공통 설정에 남긴다.
 */
public class NXPAgreeTermsDialog extends NXPTermsDialogBase {
    private static final String KEY_TERM_IDS = "termIds";
    /**
     * Set through setSaveTermsListFlag before agreeing; it is false by default, so nothing is
     * stored.
     */
    private boolean saveTermsList;

    public static NXPAgreeTermsDialog newInstance(Activity activity, ArrayList<Integer> termIds) {
        NXPAgreeTermsDialog dialog = new NXPAgreeTermsDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        arguments.putIntegerArrayList(KEY_TERM_IDS, termIds);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setIsCancelConfirmFlag(boolean isCancelConfirm) {
        cancelConfirm = isCancelConfirm;
    }

    public void setSaveTermsListFlag(boolean saveTermsList) {
        this.saveTermsList = saveTermsList;
    }

    @Override
    protected void activityCreated() {
        // A null id list means every term; an empty list means none.
        final List<Integer> termIds = getArguments().getIntegerArrayList(KEY_TERM_IDS);
        new NXPTermsV1().getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                List<NXToyTerm> terms = new ArrayList<>();
                // On error or a null term list the screen is still drawn, with no terms.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && ((NXToyTermsListResult) result).result.terms != null) {
                    for (NXToyTerm term : ((NXToyTermsListResult) result).result.terms) {
                        // Example: ids [1, 3] against server terms 1, 2, 3 keep terms 1 and 3, in
                        // server order.
                        if (termIds == null || termIds.contains(term.termID)) {
                            terms.add(term);
                        }
                    }
                }
                showTerms(terms);
            }
        });
    }

    @Override
    protected void agree(final List<NXToyTerm> agreedTerms) {
        // Serialized before the request, so the stored JSON is exactly the list that was sent.
        final String agreed = NXJsonUtil.toJsonString(agreedTerms);
        new NXPTermsV1().agree(getActivity(), agreedTerms, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The list is stored only on success with the flag set; the result reaches
                // resultListener either way.
                if (saveTermsList && result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyCommonPreferenceController.getInstance().setSaveTerms(agreed);
                }
                if (resultListener != null) {
                    resultListener.onResult(result);
                }
            }
        });
    }
}
