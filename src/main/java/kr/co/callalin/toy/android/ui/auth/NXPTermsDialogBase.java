/*
 * Shared base of the terms screens. Subclasses supply terms through showTerms and implement agree;
 * the base draws one check box per term, collects the checked ones and handles closing. terms and
 * checkBoxes are parallel lists rebuilt together, so index i in one matches index i in the other.
 * The agree button dismisses the screen before calling agree. The close button goes through
 * onBackPressed, so the cancel confirmation applies to it too.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 약관 동의 화면: 약관마다 체크 상자 하나. 필수 약관은 체크된 채 바꿀 수 없고, 선택 약관은 체크한 것만 동의한다.
 * 닫으면 리스너가 LOGIN_USER_CANCELED를 받는다. cancelConfirm이면 닫기 전에 약관을 떠날지 묻는다.
 */
abstract class NXPTermsDialogBase extends NPDialogBase {
    protected NPListener resultListener;
    protected boolean cancelConfirm;
    private LinearLayout termsContainer;
    private final List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Kept even before the view exists, so terms set early are drawn once createView runs.
     */
    private List<NXToyTerm> terms = new ArrayList<>();

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    /** Agrees to the checked terms and reports to the result listener. */
    protected abstract void agree(List<NXToyTerm> agreedTerms);

    @Override
    public View createView() {
        View view = View.inflate(applicationContext, R.layout.nxp_terms_view, null);
        // Hidden with INVISIBLE, which keeps its space in the layout.
        view.findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText(NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npterms_title));
        termsContainer = (LinearLayout) view.findViewById(R.id.termsContainer);
        showTerms(terms);
        view.findViewById(R.id.termsAgreeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                List<NXToyTerm> agreed = new ArrayList<>();
                // Walks both parallel lists by index. Required boxes are checked and disabled, so
                // every required term is included.
                for (int i = 0; i < terms.size(); i++) {
                    if (checkBoxes.get(i).isChecked()) {
                        agreed.add(terms.get(i));
                    }
                }
                // Dismissed before agree, so the subclass's request runs with the screen already
                // closed.
                dismiss();
                agree(agreed);
            }
        });
        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        return view;
    }

    /** Shows the terms; a shown screen is redrawn. */
    protected void showTerms(List<NXToyTerm> termsToShow) {
        terms = termsToShow;
        // Before createView the list is only stored; createView calls this method again to draw
        // it.
        if (termsContainer == null) {
            return;
        }
        termsContainer.removeAllViews();
        checkBoxes.clear();
        String optional = NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npterms_optional);
        for (NXToyTerm term : terms) {
            CheckBox checkBox = new CheckBox(applicationContext);
            // An isOptional of -1 marks a required term. For example, values -1 and 0 give a
            // checked, locked box and an unchecked box labeled with the optional suffix.
            boolean required = term.isOptional == -1;
            checkBox.setText(required ? term.title : term.title + " " + optional);
            checkBox.setChecked(required);
            checkBox.setEnabled(!required);
            checkBoxes.add(checkBox);
            termsContainer.addView(checkBox);
        }
    }

    @Override
    public void onBackPressed() {
        // Without cancelConfirm, back cancels at once. With it, Yes cancels and No only closes the
        // alert, leaving the terms open.
        if (!cancelConfirm) {
            cancel();
            return;
        }
        NXToyLocaleManager locale = NXToyLocaleManager.getInstance(applicationContext);
        new NXPAlertDialog.Builder(getActivity()).setMessage(locale.getString(R.string.npterms_cancel_confirm))
                .setPositiveButton(locale.getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                })
                .setNegativeButton(locale.getString(R.string.no), null).show();
    }

    /**
     * Reports LOGIN_USER_CANCELED after dismissing; agree is not called on this path.
     */
    private void cancel() {
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled", ""));
        }
    }
}
