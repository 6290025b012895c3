/*
 * Builds a login screen: title, description, close button, an optional id/password form, and
 * per-service login buttons styled and labelled through NPLoginUIUtil. Every clickable view shares
 * onSwallowClickListener, which routes by view id to the NXPLoginButtonClickListener from
 * setLoginViewStateChangeListener or to the listener stored by setNexonLoginButton,
 * setSignUpButton, setSearchIdButton or setSearchPwButton. initView binds the header and close
 * button. initTPAView must run before the form setters; until then they change nothing and keep no
 * listener. Service buttons come from setMembershipList as a vertical list, or from
 * setTPAMembershipList in three fixed slots.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

/**
 * 사용자에게 여러가지 로그인 가능한 서비스 종류 및, 기타 다른 아이디 입력에 필요한 UI 를 제공한다.
 */
public class NXPLoginSelectView extends NXPRelativeLayout {
    /**
     * Receives close and service-login clicks. While it is null, onSwallowClickListener returns
     * before dispatching any click, including those meant for the sign-up, search and main login
     * listeners below.
     */
    private NXPLoginButtonClickListener loginButtonClickListener;

    private ImageButton closeButton;

    private Button nexonLoginButton;

    private TextView loginTitleTextView;
    private TextView loginDescriptionTextView;
    private TextView signUpButtonTextView;
    private TextView searchIdButtonTextView;
    private TextView searchPwButtonTextView;

    /**
     * Stored only by setNexonLoginButton, and only once initTPAView has bound nexonLoginButton.
     * The same holds for the three View.OnClickListener fields below and their text views.
     */
    private NXClickListener nexonLoginButtonClickListener;

    private View.OnClickListener searchIdButtonClickListener;
    private View.OnClickListener searchPwButtonClickListener;
    private View.OnClickListener signUpButtonClickListener;

    private NXInputEditView idInputView;

    private NXInputEditView passwordInputView;

    private boolean isTPAMode = false;

    /**
     * Receives the clicks that onSwallowClickListener routes here: onClose for closeBtn and
     * onLogin for generated service buttons.
     */
    public interface NXPLoginButtonClickListener {
        void onClose();

        /**
         * 넥슨계정 외의 서비스에 대한 로그인 버튼 클릭시 호출
         */
        void onLogin(String loginType);
    }

    public NXPLoginSelectView(Context context) {
        super(context);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One click handler for every button in this view, dispatching on v.getId(). Generated service
     * buttons are matched by the id login_button, so each button layout that createLoginButton
     * inflates must give its root that id.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            if (loginButtonClickListener == null) {
                ToyLog.d("NXPLoginViewStateChnageListener is null");
                return;
            }

            int viewId = v.getId();
            if (viewId == R.id.login_button) {
                // The tag holds the boxed int set in createLoginButton, so onLogin receives the
                // type as decimal text; a tag of 12 arrives as "12".
                loginButtonClickListener.onLogin(String.valueOf(v.getTag()));
            } else if (viewId == R.id.nplogin_login_btn) {
                if (nexonLoginButtonClickListener != null) {
                    nexonLoginButtonClickListener.onClick(v);
                }
            } else if (viewId == R.id.closeBtn) {
                loginButtonClickListener.onClose();
            } else if (viewId == R.id.nplogin_join_btn) {
                if (signUpButtonClickListener != null) {
                    signUpButtonClickListener.onClick(v);
                }
            } else if (viewId == R.id.nplogin_searchid_btn) {
                if (searchIdButtonClickListener != null) {
                    searchIdButtonClickListener.onClick(v);
                }
            } else if (viewId == R.id.nplogin_searchpw_btn) {
                if (searchPwButtonClickListener != null) {
                    searchPwButtonClickListener.onClick(v);
                }
            } else {
                // do nothing
            }
        }
    };

    /**
     * The close button is dereferenced without a null check, so the layout must contain closeBtn;
     * the title and description views are only null-checked later, in their setters.
     */
    @Override
    protected void initView() {
        loginTitleTextView = (TextView) findViewById(R.id.tvLoginTitleArea);
        loginDescriptionTextView = (TextView) findViewById(R.id.tvMessageArea);

        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(onSwallowClickListener);
    }

    /**
     * TPA Mode 에 초기화 진행.
     */
    public void initTPAView() {
        // The login button and the three link views are optional and null-checked. etIdInput and
        // etPasswordInput are used directly, so a layout for this mode must contain both inputs.
        nexonLoginButton = (Button) findViewById(R.id.nplogin_login_btn);
        if (nexonLoginButton != null) {
            nexonLoginButton.setOnClickListener(onSwallowClickListener);
        }

        idInputView = (NXInputEditView) findViewById(R.id.etIdInput);
        // Both inputs get an ASCII-only keyboard, no fullscreen extract editor, and a Done action
        // key.
        idInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        idInputView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        idInputView.setFocus();

        passwordInputView = (NXInputEditView) findViewById(R.id.etPasswordInput);
        passwordInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        passwordInputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputView.setTransformationMethod();

        signUpButtonTextView = (TextView) findViewById(R.id.nplogin_join_btn);
        if (signUpButtonTextView != null) {
            signUpButtonTextView.setOnClickListener(onSwallowClickListener);
        }

        searchIdButtonTextView = (TextView) findViewById(R.id.nplogin_searchid_btn);
        if (searchIdButtonTextView != null) {
            searchIdButtonTextView.setOnClickListener(onSwallowClickListener);
        }

        searchPwButtonTextView = (TextView) findViewById(R.id.nplogin_searchpw_btn);
        if (searchPwButtonTextView != null) {
            searchPwButtonTextView.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * 각 로그인 서비스 별 버튼을 생성한다.
     * 생성되는 버튼은 Parameter 값을 통해 TPA 모드와 tpa 각 서비스 별 보여지는 view 가 달라지므로, 각 설정의 값에 따라 생성하는 버튼의 형태가 달라진다.
     */
    private Button createLoginButton(int loginType, boolean isTPAMode, boolean isWideButton) {
        // The isTPAMode argument chooses both the selector table and the layout. In TPA mode it
        // uses getTPALoginSelectorResourceId with the wide or normal TPA layout; otherwise it uses
        // getLoginSelectorResourceId with the standard layout. Inflating with a null root means
        // the inflated root's layout_* attributes are not applied.
        int resourceId = -1;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        Button button = null;
        if (isTPAMode) {
            resourceId = NPLoginUIUtil.getTPALoginSelectorResourceId(loginType); //TPA Mode 일때는, 해당 mode 의 selector 를 가져온다

            if (isWideButton) {
                button = (Button) layoutInflater.inflate(R.layout.nxp_tpa_login_select_button_wide, null);
            } else {
                button = (Button) layoutInflater.inflate(R.layout.nxp_tpa_login_select_button, null);
            }
        } else {
            resourceId = NPLoginUIUtil.getLoginSelectorResourceId(loginType);

            button = (Button) layoutInflater.inflate(R.layout.nxp_login_select_view_button, null);
        }

        // A -1 selector means the type has no button in this mode: the inflated view is dropped
        // and null is returned, which setMembershipList skips. For example, LoginTypeKakao in
        // standard mode yields null.
        if (resourceId == -1) {
            button = null;
        } else {
            button.setBackgroundResource(resourceId);
            // setBackgroundResource applies the drawable's own padding to the view, so padding is
            // reset to zero afterwards; setting it first would be overwritten.
            button.setPadding(0, 0, 0, 0);
            button.setText(NPLoginUIUtil.getLoginButtonDisplayText(loginType));
            // This tag is the value onSwallowClickListener passes to onLogin.
            button.setTag(loginType);
            button.setOnClickListener(onSwallowClickListener);
        }

        return button;
    }

    public void clearPasswordText() {
        if (passwordInputView != null) {
            passwordInputView.clearText();
        }
    }

    /**
     * Appends to midContainer without removing existing children, so every call adds to the
     * buttons already shown. Scrolling is enabled at five or more buttons and is never disabled
     * here.
     */
    private void drawLinear(List<Button> buttonList) {
        if (buttonList.size() >= 5) {
            NPScrollView scrollView = (NPScrollView) findViewById(R.id.login_select_scrollview);
            scrollView.setScrollEnabled(true);
        }

        LinearLayout midContainer = (LinearLayout) findViewById(R.id.midContainer);

        for (int i = 0; i < buttonList.size(); i++) {
            midContainer.addView(buttonList.get(i));
        }
    }

    public String getIdText() {
        String id = "";
        if (idInputView != null) {
            id = idInputView.getText();
        }
        return id;
    }

    public String getPasswordText() {
        String password = "";
        if (passwordInputView != null) {
            password = passwordInputView.getText();
        }
        return password;
    }

    /**
     * Returns null, not an empty array, while the password view is unbound.
     */
    public byte[] getPasswordTextToBytes() {
        byte[] password = null;
        if (passwordInputView != null) {
            password = passwordInputView.getTextToBytes();
        }
        return password;
    }

    public void setDescriptionText(String message) {
        if (loginDescriptionTextView != null) {
            loginDescriptionTextView.setText(message);
        }
    }

    /**
     * The error is shown on the password input; setIdErrorMessage targets the id input.
     */
    public void setErrorMessage(String errorMessage) {
        if (passwordInputView != null) {
            passwordInputView.setErrorMessage(errorMessage);
        }
    }

    public void setIdEditHint(String value) {
        if (idInputView != null) {
            idInputView.setHint(value);
        }
    }

    public void setIdEditorActionListener(TextView.OnEditorActionListener listener) {
        if (idInputView != null) {
            idInputView.setEditorActionListener(listener);
        }
    }

    public void setIdErrorMessage(String errorMessage) {
        if (idInputView != null) {
            idInputView.setErrorMessage(errorMessage);
        }
    }

    public void setIdText(String id) {
        if (idInputView != null) {
            idInputView.setText(id);
        }
    }

    public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
        if (idInputView != null) {
            idInputView.setListener(listener);
        }
    }

    public void setIsTPAMode(boolean isTPAMode) {
        this.isTPAMode = isTPAMode;
    }

    public void setLoginViewStateChangeListener(NXPLoginButtonClickListener listener) {
        this.loginButtonClickListener = listener;
    }

    /**
     * 넥슨계정 외의, 추가연동을 위한 로그인 버튼들에 대한 list 를 설정한다.
     */
    public void setMembershipList(List<Integer> membershipList) {
        ToyLog.d("setMembershipList :" + membershipList);

        if (membershipList == null) {
            ToyLog.d("membershipList is null");
            return;
        }

        // Buttons appear in list order, and types without a standard selector are dropped. If
        // display priority matters, reorder the list beforehand, for example with
        // NPLoginUIUtil.sortDisplayPriority.
        Button button = null;
        List<Button> buttonList = new ArrayList<Button>();
        for (int i = 0; i < membershipList.size(); i++) {
            button = createLoginButton(membershipList.get(i), false, false);

            if (button != null) {
                buttonList.add(button);
            }
        }

        drawLinear(buttonList);
    }

    /**
     * The title and listener are stored only after initTPAView has bound nexonLoginButton. If this
     * is called earlier, both are discarded and later clicks reach no listener.
     */
    public void setNexonLoginButton(String title, NXClickListener clickListener) {
        if (nexonLoginButton != null) {
            nexonLoginButton.setText(title);
            this.nexonLoginButtonClickListener = clickListener;
        }
    }

    public void setNexonLoginButtonEnabled(boolean enable) {
        if (nexonLoginButton != null) {
            nexonLoginButton.setEnabled(enable);
        }
    }

    public void setPasswordEditHint(String value) {
        if (passwordInputView != null) {
            passwordInputView.setHint(value);
        }
    }

    public void setPasswordEditorActionListener(TextView.OnEditorActionListener listener) {
        if (passwordInputView != null) {
            passwordInputView.setEditorActionListener(listener);
        }
    }

    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener npTextChangedListener) {
        if (passwordInputView != null) {
            passwordInputView.setListener(npTextChangedListener);
        }
    }

    public void setSearchIdButton(String title, View.OnClickListener onClickListener) {
        if (searchIdButtonTextView != null) {
            searchIdButtonTextView.setText(title);
            this.searchIdButtonClickListener = onClickListener;
        }
    }

    public void setSearchPwButton(String title, View.OnClickListener onClickListener) {
        if (searchPwButtonTextView != null) {
            searchPwButtonTextView.setText(title);
            this.searchPwButtonClickListener = onClickListener;
        }
    }

    public void setSignUpButton(String title, View.OnClickListener onClickListener) {
        if (signUpButtonTextView != null) {
            signUpButtonTextView.setText(title);
            this.signUpButtonClickListener = onClickListener;
        }
    }

    /**
     * TPA 전용 로그인 타입을 설정한다.
     */
    public void setTPAMembershipList(List<Integer> tpaMembershipList) {
        // A null or empty list hides midContainer; a list with no supported type is hidden the
        // same way further down.
        if (tpaMembershipList == null || tpaMembershipList.size() == 0) {
            findViewById(R.id.midContainer).setVisibility(View.GONE);
            return;
        }

        List<Integer> matchedList = new ArrayList<Integer>();
        // Keeps only LoginTypeNaver, LoginTypeGoogle and LoginTypeFaceBook, the types that
        // getTPALoginSelectorResourceId has a selector for, in input order and with duplicates
        // kept. The matching cases fall through into default, which only breaks.
        for (int loginType : tpaMembershipList) {
            NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType);

            switch (nxToyLoginType) {
                case LoginTypeNaver:
                case LoginTypeGoogle:
                case LoginTypeFaceBook:
                    matchedList.add(loginType);
                default:
                    break;
            }
        }

        LinearLayout tpaButtonContainer = (LinearLayout) findViewById(R.id.midContainer);
        if (matchedList.size() == 0) {
            tpaButtonContainer.setVisibility(View.GONE);
        } else if (matchedList.size() >= 3) {
            LinearLayout firstRowLayout = (LinearLayout) tpaButtonContainer.findViewById(R.id.slot0);
            firstRowLayout.addView(createLoginButton(matchedList.get(0), true, true));

            LinearLayout secondRowLayout = (LinearLayout) tpaButtonContainer.findViewById(R.id.slot1);
            secondRowLayout.addView(createLoginButton(matchedList.get(1), true, false));

            LinearLayout thirdRowLayout = (LinearLayout) tpaButtonContainer.findViewById(R.id.slot2);
            thirdRowLayout.addView(createLoginButton(matchedList.get(2), true, false));
        } else if (matchedList.size() == 2) {
            LinearLayout firstRowLayout = (LinearLayout) tpaButtonContainer.findViewById(R.id.slot0);
            firstRowLayout.setVisibility(View.GONE);

            LinearLayout secondRowLayout = (LinearLayout) tpaButtonContainer.findViewById(R.id.slot1);
            secondRowLayout.addView(createLoginButton(matchedList.get(0), true, false));

            LinearLayout thirdRowLayout = (LinearLayout) tpaButtonContainer.findViewById(R.id.slot2);
            thirdRowLayout.addView(createLoginButton(matchedList.get(1), true, false));

        } else if (matchedList.size() == 1) {
            LinearLayout firstRowLayout = (LinearLayout) tpaButtonContainer.findViewById(R.id.slot0);
            firstRowLayout.addView(createLoginButton(matchedList.get(0), true, true));
        }
    }

    public void setTitleText(String title) {
        if (loginTitleTextView != null) {
            loginTitleTextView.setText(title);
        }
    }
}
