/*
 * Collects a migration code typed into four short input fields and hands it to a restore listener.
 * initView finds the fields in the order of mgTokenIdList, gives them shared filters and registers
 * this view as their text watcher. When a field fills to LENGTH_FILTER_SIZE characters,
 * afterTextChanged moves focus forward through requestNextViewFocus, and reaching the last field
 * enables the restore button. Shortening any field disables it again. A restore click hides the
 * error text and passes the fields' text, joined in list order, to the listener; its caller can
 * show a failure through displayErrorText.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;
import kr.co.callalin.utility.StringUtil;

public class NXPDataRestoreView extends NXPLinearLayout implements NXPEditText.NXPTextWatcher {

    /**
     * Receives the clicked button and the code from getMigrationCode; for example, fields ABCD,
     * 1234, EFGH and 5678 give "ABCD1234EFGH5678".
     */
    public static interface RestoreButtonClickListener {
        public void onClickRestoreButton(View restoreButtonView, String migrationCode);
    }

    /**
     * Maximum characters per field, and also the count that marks a field as full for focus
     * movement.
     */
    private static final int LENGTH_FILTER_SIZE = 4;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private List<NXPEditText> mgTokenEditTextList;
    /**
     * The order here fixes both the focus order and the order in which getMigrationCode joins the
     * fields.
     */
    private List<Integer> mgTokenIdList = Arrays.asList(R.id.migrationCodeEditText1, R.id.migrationCodeEditText2,R.id.migrationCodeEditText3, R.id.migrationCodeEditText4);
    private Button restoreButton;
    private TextView errorDescriptionTextView;

    private OnClickListener closeButtonClickListener;
    private RestoreButtonClickListener restoreButtonClickListener;

    /**
     * One listener serves both buttons and tells them apart by view id; clicks from any other id
     * do nothing.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            int id = v.getId();
            if(id == R.id.closeBtn) {
                if(closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(v);
                }
            }
            else if (id == R.id.dataRestoreCodeLoginBtn){
                if(restoreButtonClickListener != null){
                    setErrorDescriptionVisibility(GONE);
                    restoreButtonClickListener.onClickRestoreButton(v, getMigrationCode());
                }
            }
        }
    };

    public NXPDataRestoreView(Context context) {
        super(context);
    }

    public NXPDataRestoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataRestoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Walks forward from the given field, skipping by recursion any field that already holds
     * LENGTH_FILTER_SIZE characters, and focuses the first shorter one with the cursor at its end.
     * When the walk starts at or reaches the last field, the restore button is enabled. For
     * example, with four fields, finishing field 0 while fields 1 and 2 are full recurses to field
     * 2, finds field 3 short and focuses it. A view not in the list gives index -1 and is ignored.
     */
    private void requestNextViewFocus(View currentView){
        int currentViewPos = mgTokenEditTextList.indexOf(currentView);
        ToyLog.d("current TextView index:" +currentViewPos );
        if (currentViewPos != -1) {
            if (currentViewPos + 1 < mgTokenEditTextList.size()) {
                try {
                    NXPEditText nextEditText = mgTokenEditTextList.get(currentViewPos + 1);
                    if (nextEditText.getText().length() == LENGTH_FILTER_SIZE) {
                        requestNextViewFocus(nextEditText);
                    } else {
                        nextEditText.requestFocus();
                        nextEditText.setSelection(nextEditText.getText().length());
                    }
                }catch (IndexOutOfBoundsException e) {
                    ToyLog.e("exception:"+e.toString());
                }
            } else {
                setRestoreButtonEnabled(true);
            }
        }
    }

    @Override
    public void afterTextChanged(View v, Editable s) {
        if (v instanceof TextView) {
            // Any field shorter than LENGTH_FILTER_SIZE disables the restore button and hides the
            // error.
            if (((TextView) v).getText().length() < LENGTH_FILTER_SIZE) {
                setRestoreButtonEnabled(false);
                setErrorDescriptionVisibility(GONE);
            } else {
                requestNextViewFocus(v);
            }
        }
    }

    @Override
    public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(View v, CharSequence s, int start, int before, int count) {

    }

    public void displayErrorText(String alertMsg){
        // Skipped when StringUtil.isNull is true for the message, so the previous error text and
        // visibility stay as they were.
        if(!StringUtil.isNull(alertMsg) && null != errorDescriptionTextView) {
            setErrorDescriptionVisibility(VISIBLE);
            errorDescriptionTextView.setText(alertMsg);
        }
    }

    /**
     * Fields missing from the layout were never added to the list, so the result then has fewer
     * parts. This needs initView to have created the list first.
     */
    public String getMigrationCode(){
        StringBuilder sb = new StringBuilder();
        for(EditText et : mgTokenEditTextList) {
            sb.append(et.getText());
        }
        return sb.toString();
    }

    @Override
    protected void initView() {
        // Rebuilt on every call, so fields are not added twice if initView runs again.
        mgTokenEditTextList = new ArrayList<>();
        View backButton = findViewById(R.id.backBtn);
        if(backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }

        View closeButton = findViewById(R.id.closeBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
        }

        restoreButton = (Button) findViewById(R.id.dataRestoreCodeLoginBtn);
        if(restoreButton != null) {
            restoreButton.setOnClickListener(onSwallowClickListener);
        }

        titleTextView = (TextView)findViewById(R.id.title);
        descriptionTextView = (TextView)findViewById(R.id.descCode);

        NXPEditText mgTokenEditText;
        // A single array is shared by all fields, so every field gets the same filter instances:
        // at most four characters, upper-cased input and a pattern filter built from an
        // alphanumeric regex.
        InputFilter[] filters = new InputFilter[3];
        filters[0] = new InputFilter.LengthFilter(LENGTH_FILTER_SIZE);
        filters[1] = new InputFilter.AllCaps();
        filters[2] = new NXPPatternFilter("^[a-zA-Z0-9]+$");

        for(int index = 0; index < mgTokenIdList.size(); index++){
            mgTokenEditText = (NXPEditText)findViewById(mgTokenIdList.get(index));
            if(mgTokenEditText == null){
                ToyLog.d("mgToken TextView not found.");
            } else{
                mgTokenEditText.setFilters(filters);
                mgTokenEditText.setTextWatcher(this);
                mgTokenEditTextList.add(mgTokenEditText);
                // Only the field at position 0 takes initial focus; if that id is missing, no
                // field requests it.
                if(index == 0) {
                    mgTokenEditText.requestFocus();
                }
            }
        }
        errorDescriptionTextView = (TextView)findViewById(R.id.dataRestoreErrorDescription);
    }

    /*
     *  Replaces the input filters of every migration code field
     */
    public void setInputFilters(InputFilter[] filters) {
        for(EditText et : mgTokenEditTextList) {
            et.setFilters(filters);
        }
    }

    public void setDescriptionText(CharSequence text)
    {
        if(descriptionTextView != null)
        {
            descriptionTextView.setText(text);
        }
    }

    public void setErrorDescriptionVisibility(int visibility){
        if(null != errorDescriptionTextView) {
            errorDescriptionTextView.setVisibility(visibility);
        }
    }

    public void setOnCloseButtonClickListener(OnClickListener listener)
    {
        closeButtonClickListener = listener;
    }

    public void setOnRestoreButtonClickListener(RestoreButtonClickListener listener){
        restoreButtonClickListener = listener;
    }

    public void setRestoreButtonEnabled(boolean isEnable){
        if(restoreButton != null){
            restoreButton.setEnabled(isEnable);
        }
    }

    public void setRestoreButtonText(CharSequence text){
        if(restoreButton != null){
            restoreButton.setText(text);
        }
    }

    public void setTitle(CharSequence title)
    {
        if(titleTextView != null)
        {
            titleTextView.setText(title);
        }
    }
}
