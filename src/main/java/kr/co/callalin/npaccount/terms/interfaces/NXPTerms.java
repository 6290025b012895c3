/*
 * Contract for terms handling: fetching the server's term list, showing the agreement or
 * pre-agreement screen, and agreeing. Each call reports its outcome through an NPListener rather
 * than a return value.
 */
package kr.co.callalin.npaccount.terms.interfaces;

import android.app.Activity;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.toy.listener.NPListener;

/**
 * 약관: 서버의 약관 목록, 동의 화면, 동의.
 */
public interface NXPTerms {
    void agree(Activity activity, List<NXToyTerm> termsList, NPListener listener);

    void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener);

    void getTermsList(NPListener listener);

    void show(Activity activity, List<NXToyTerm> termList, boolean isPreAgreementCancelConfirmView, NPListener listener);

    void showPreAgreement(Activity activity, NPListener listener);
}
