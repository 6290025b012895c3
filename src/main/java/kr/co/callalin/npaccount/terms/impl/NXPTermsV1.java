/*
 * Implements the first terms flow. agree posts consent for the required terms only. When the list
 * carried optional terms, it then records their consent state through the policy manager before
 * reporting. getTermsList fetches the app terms list, and show and showPreAgreement open the
 * agree-terms dialog. Every server call goes through the shared request postman singleton and
 * reports back from its completion callback. After a successful agree, the session's NP token is
 * replaced and the session saved before the listener sees the result.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPAgreeTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV1 implements NXPTerms {

    @Override
    public void agree(final Activity activity, List<NXToyTerm> termsList, final NPListener listener) {

        // Optional terms are split off so that only required terms go into the agree request; any
        // term whose isOptional is not -1 counts as optional.
        List<NXToyTerm> optionalTerms = new ArrayList<NXToyTerm>();

        int isOptional = -1;
        for(NXToyTerm term : termsList)
        {
            if(term.isOptional != -1){

                ToyLog.d("optional terms:"+term);

                optionalTerms.add(term);
                // Only one consent value is kept, so with several optional terms the value from
                // the last one in list order wins. For example, terms with isOptional -1, 1, 0
                // leave isOptional at 0 and a request carrying only the first term.
                isOptional = term.isOptional;
            }
        }
        if(optionalTerms.size() > 0){
            ToyLog.d("before remove : " + termsList);
            // Removes in place, so the caller's own list loses its optional terms; removeAll
            // matches entries by NXToyTerm equality.
            termsList.removeAll(optionalTerms);
            ToyLog.d("after remove : " + termsList);
        }

        NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(termsList);
        // Copied into a final local so the anonymous callback can read it.
        final int isOptionalTerms = isOptional;
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(final NXToyResult agreeTermsResult) {

                // On failure the raw result goes straight to the listener, with no session change
                // and no optional consent step.
                if(agreeTermsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()){
                    listener.onResult(agreeTermsResult);
                }else{
                    // A successful response is read as an NXToyAgreeTermResult to reach the new NP
                    // token.
                    NXToyAgreeTermResult result = (NXToyAgreeTermResult) agreeTermsResult;


                    // The new NP token replaces the session token and the session is saved before
                    // the listener runs.
                    NXToySessionManager.getInstance().getSession().setNPToken(result.result.npToken);
                    NXToySessionManager.getInstance().saveSession();

                    NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

                    // The consignment state is pushed only when optional terms were present. The
                    // listener then gets the original agree result, and the policy call's own
                    // result is ignored.
                    if(isOptionalTerms != -1){
                        policyManager.setPersonalInformationConsignmentState(activity, isOptionalTerms, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                listener.onResult(agreeTermsResult);
                            }
                        });

                    }else{
                        listener.onResult(agreeTermsResult);
                    }


                }

            }
        });
    }


    @Override
    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener) {
        // Only logs; the listener is not called.
        ToyLog.d("Not using this API. AgreeTermsWithoutUpdateToyToken API is only used terms version 2");
    }

    @Override
    public void getTermsList(final NPListener listener) {
        // Requests the terms list for the "app" scope and passes the response through unchanged;
        // with a null listener the response is dropped.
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


        // The dialog takes only term IDs, so each term is reduced to its termID in list order.
        ArrayList<Integer> termIdList = new ArrayList<Integer>();
        for(NXToyTerm term : termList){
            termIdList.add(term.termID);
        }
        NXPAgreeTermsDialog nxpAgreeTermsDialog = NXPAgreeTermsDialog.newInstance(activity, termIdList);
        nxpAgreeTermsDialog.setResultListener(listener);
        nxpAgreeTermsDialog.setIsCancelConfirmFlag(isPreAgreementCancelConfirmView);
        nxpAgreeTermsDialog.showDialog(activity, "NXPAgreeTermsDialog");
    }

    @Override
    public void showPreAgreement(Activity activity, NPListener listener) {
        // Passing null IDs and setting the save-terms-list flag is what sets the pre-agreement
        // dialog apart from show.
        NXPAgreeTermsDialog nxpAgreeTermsDialog = NXPAgreeTermsDialog.newInstance(activity, null);
        nxpAgreeTermsDialog.setResultListener(listener);
        nxpAgreeTermsDialog.setSaveTermsListFlag(true);
        nxpAgreeTermsDialog.showDialog(activity, "NXPAgreeTermsDialog");
    }
}
