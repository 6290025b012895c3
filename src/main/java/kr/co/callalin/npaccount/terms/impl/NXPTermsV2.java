/*
 * Implements the second terms flow, in which agreeing to terms also stores the agreed list on the
 * session. agree and agreeTermsWithoutUpdateToyToken each post a different request. On success
 * each writes the terms list and the returned NP token into the shared session and saves it, and
 * agree also sets the phone-number flag for the session's npsn. getTermsList fetches the app
 * terms, showPreAgreement chains it into the terms dialog, and show opens the dialog for a list
 * the caller already holds. Each result, success or failure, reaches a non-null listener only
 * after the session updates are done.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV2 implements NXPTerms {

    @Override
    public void agree(final Activity activity, final List<NXToyTerm> termsList, final NPListener listener) {

        NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(termsList);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){
                    NXToyAgreeTermResult nxToyAgreeTermResult = (NXToyAgreeTermResult) result;
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    // Session writes happen only on success and before the listener runs, so a
                    // listener reading the session sees the new terms and token. The list stored
                    // is the same one that was sent.
                    sessionManager.getSession().setLoginTermsList(termsList);
                    sessionManager.getSession().setNPToken(nxToyAgreeTermResult.result.npToken);
                    sessionManager.saveSession();

                    // Marks the phone-number flag true in common preferences, keyed by the npsn of
                    // the session just saved; agreeTermsWithoutUpdateToyToken has no such step.
                    NXToyCommonPreferenceController.getInstance().setHasPhoneNumberFlag(NXToySessionManager.getInstance().getSession().getNpsn(), true);
                }

                // The listener is called for both outcomes; a null listener is allowed.
                if(listener != null){
                    listener.onResult(result);
                }

            }
        });
    }


    @Override
    public void agreeTermsWithoutUpdateToyToken(final List<NXToyTerm> termsList, final NPListener listener) {

        // Differs from agree only in the request and result types and in skipping the phone-number
        // flag; the session update on success is otherwise the same.
        NXPAgreeTermsWithoutUpdateToyTokenRequest request = new NXPAgreeTermsWithoutUpdateToyTokenRequest(termsList);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){
                    NXPAgreeTermsWithoutUpdateToyTokenResult nxpAgreeTermsWithoutUpdateToyTokenResult = (NXPAgreeTermsWithoutUpdateToyTokenResult) result;
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    sessionManager.getSession().setLoginTermsList(termsList);
                    sessionManager.getSession().setNPToken(nxpAgreeTermsWithoutUpdateToyTokenResult.result.npToken);
                    sessionManager.saveSession();
                }

                if(listener != null){
                    listener.onResult(result);
                }

            }
        });

    }

    @Override
    public void getTermsList(final NPListener listener) {

        // Posts the "app" terms request and forwards whatever comes back, skipping a null
        // listener.
        NXToyGetTermsListRequest getTermsListRequest = new NXToyGetTermsListRequest("app");
        NXToyRequestPostman.getInstance().postRequest(getTermsListRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if(listener != null){
                    listener.onResult(result);
                }
            }
        });
    }

    @Override
    public void show(Activity activity, List<NXToyTerm> termList, boolean isPreAgreementCancelConfirmView, NPListener listener) {
        // The terms list is handed to the dialog as is. The second flag is false here and true in
        // showPreAgreement, while the caller's cancel-confirm choice is passed through.
        NXPTermsDialog nxpTermsDialog = NXPTermsDialog.newInstance(activity, false, isPreAgreementCancelConfirmView);
        nxpTermsDialog.setAgreeTermsList(termList);
        nxpTermsDialog.setResultListener(listener);
        nxpTermsDialog.showDialog(activity, "NXPTermsDialog");
    }

    @Override
    public void showPreAgreement(final Activity activity, final NPListener listener) {

        getTermsList(new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {

                // A failed fetch is forwarded unchanged and no dialog is shown.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                } else {
                    final NXToyTermsListResult termsListResult = (NXToyTermsListResult) result;
                    if (termsListResult.result.terms != null && !termsListResult.result.terms.isEmpty()) {


                        // The dialog is built and shown through the activity's UI thread, whatever
                        // thread delivers the terms response.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                NXPTermsDialog nxpTermsDialog = NXPTermsDialog.newInstance(activity, true, false);
                                nxpTermsDialog.setAgreeTermsList(termsListResult.result.terms);
                                nxpTermsDialog.setResultListener(listener);
                                nxpTermsDialog.showDialog(activity, "NXPTermsDialog");

                            }
                        });


                    } else {
                        // With a null or empty terms list no dialog opens. Instead the listener
                        // gets a fresh NXToyTermResult holding an empty list and the original
                        // request tag, so the caller can match it to its request. Its error code
                        // is whatever a new result carries by default.
                        if (listener != null) {
                            NXToyTermResult termResult = new NXToyTermResult();
                            termResult.result.terms = new ArrayList<NXToyTerm>();
                            termResult.requestTag = result.requestTag;
                            listener.onResult(termResult);
                        }
                    }
                }
            }
        });
    }
}
