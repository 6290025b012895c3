/*
 * Custom layout for the account login form. initView looks up the id and password inputs, the
 * buttons and the third-party container. The setters let a dialog fill in labels and attach click
 * handlers. Getters and setters go straight to the child views, so they only work after initView
 * has run. The third-party buttons report a login type number to one listener, set through
 * setLoginTPAButtonClickListener.
 */
package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * 넥슨 계정 아이디/비밀번호 입력 화면. 외부 계정(Google, Facebook, Naver) 버튼은 켰을 때만 보인다.
 */
public class NXPNexonLoginView extends NXPLinearLayout {
    /**
     * Receives the int value of the chosen NXToyLoginType, not the enum itself.
     */
    public interface NXPTAPButtonClickListener {
        void onClick(int loginType);
    }

    private NXInputEditView idInputView;
    private NXInputEditView passwordInputView;
    private Button loginButton;
    private TextView searchIdButton;
    private TextView searchPwButton;
    private TextView signUpButton;
    /**
     * Holds the three third-party buttons, whose visibility changes as one unit.
     */
    private View tpaContainer;
    private NXPTAPButtonClickListener tpaButtonClickListener;

    public NXPNexonLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // The shared header's back button is hidden but keeps its space, since an INVISIBLE view
        // still takes part in layout. The close button is the way out.
        findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.nplogin_nexon_title);
        idInputView = (NXInputEditView) findViewById(R.id.etIdInput);
        idInputView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordInputView = (NXInputEditView) findViewById(R.id.etPasswordInput);
        passwordInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputView.setTransformationMethod();
        loginButton = (Button) findViewById(R.id.nplogin_login_btn);
        searchIdButton = (TextView) findViewById(R.id.nplogin_searchid_btn);
        searchPwButton = (TextView) findViewById(R.id.nplogin_searchpw_btn);
        signUpButton = (TextView) findViewById(R.id.nplogin_join_btn);
        tpaContainer = findViewById(R.id.nplogin_tpa_container);

        // Each button captures its own login type. A click before a listener is set does nothing.
        setTPAButton(R.id.nplogin_tpa_google_btn, NXToyLoginType.LoginTypeGoogle);
        setTPAButton(R.id.nplogin_tpa_facebook_btn, NXToyLoginType.LoginTypeFaceBook);
        setTPAButton(R.id.nplogin_tpa_naver_btn, NXToyLoginType.LoginTypeNaverChannel);
    }

    private void setTPAButton(int viewId, final NXToyLoginType loginType) {
        findViewById(viewId).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                if (tpaButtonClickListener != null) {
                    tpaButtonClickListener.onClick(loginType.getValue());
                }
            }
        });
    }

    /**
     * Returns the text as typed, without trimming.
     */
    public String getIdText() {
        return idInputView.getText();
    }

    public void setIdText(String id) {
        idInputView.setText(id);
    }

    public String getPasswordText() {
        return passwordInputView.getText();
    }

    /**
     * Empties the password field, which NPNXComLoginDialog calls as soon as a login attempt is
     * sent.
     */
    public void clearPasswordText() {
        passwordInputView.clearText();
    }

    public void setIdEditHint(String hint) {
        idInputView.setHint(hint);
    }

    public void setPasswordEditHint(String hint) {
        passwordInputView.setHint(hint);
    }

    /**
     * Errors for both fields show under the password input, including the message for a missing
     * id.
     */
    public void setErrorMessage(String message) {
        passwordInputView.setErrorMessage(message);
    }

    public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
        idInputView.setListener(listener);
    }

    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
        passwordInputView.setListener(listener);
    }

    public void setLoginButton(String title, NXClickListener listener) {
        loginButton.setText(title);
        loginButton.setOnClickListener(listener);
    }

    /**
     * Only sets the state. Nothing in this view changes it based on what is in the fields.
     */
    public void setLoginButtonEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    public void setSearchIdButton(String title, NXClickListener listener) {
        searchIdButton.setText(title);
        searchIdButton.setOnClickListener(listener);
    }

    public void setSearchPwButton(String title, NXClickListener listener) {
        searchPwButton.setText(title);
        searchPwButton.setOnClickListener(listener);
    }

    public void setSignUpButton(String title, NXClickListener listener) {
        signUpButton.setText(title);
        signUpButton.setOnClickListener(listener);
    }

    /**
     * The close button is looked up on each call instead of being kept in a field.
     */
    public void setOnCloseButtonClickListener(NXClickListener listener) {
        findViewById(R.id.closeBtn).setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant. View.GONE also frees the button's space, while
     * View.INVISIBLE keeps it.
     */
    public void setSignUpVisibility(int visibility) {
        signUpButton.setVisibility(visibility);
    }

    /**
     * Shows or hides all third-party buttons at once through their container.
     */
    public void setTPALoginVisibility(int visibility) {
        tpaContainer.setVisibility(visibility);
    }

    /**
     * A null listener makes the third-party buttons do nothing when clicked.
     */
    public void setLoginTPAButtonClickListener(NXPTAPButtonClickListener listener) {
        this.tpaButtonClickListener = listener;
    }
}
