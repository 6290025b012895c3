/*
 * Wraps an inflated layout holding an edit field, a clear button and a message line, and forwards
 * most text, input and keyboard settings to the edit field. The constructor only stores the
 * context. The child views are looked up in initView, which the parent layout runs once inflation
 * finishes, so every other method depends on that having happened. An internal text watcher,
 * registered in initView, shows the clear button while the field has text, hides it when the field
 * is empty, and passes each change on to the optional listener.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.util.NXByteUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;

public class NXInputEditView extends NXPRelativeLayout {

	private RelativeLayout editTextContainer;
	public EditText editText;
	private ImageButton rightButton;
	Context mContext;
	private TextView messageAreaTextView;

	/**
	 * Optional callback fed by textWatcherInput; while null, changes are not forwarded.
	 */
	NPTextChangedListener mListener = null;

	public NXInputEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		editText.addTextChangedListener(textWatcher);
	}

	public void clearText() {
		editText.getText().clear();
	}

	/**
	 * The four padding getters report the inner edit field's padding, not this layout's own.
	 */
	public int getPaddingBottom() {
		return editText.getPaddingBottom();
	}

	public int getPaddingLeft() {
		return editText.getPaddingLeft();
	}

	public int getPaddingRight() {
		return editText.getPaddingRight();
	}

	public int getPaddingTop() {
		return editText.getPaddingTop();
	}

	public String getText() {
		return editText.getText().toString();
	}

	@Override
	protected void initView() {
		editTextContainer = (RelativeLayout) findViewById(R.id.edit_text_container);
		editText = (EditText) findViewById(R.id.common_edit_text);
		// The clear button starts hidden because the field starts empty; the watcher makes it
		// visible once text appears.
		rightButton = (ImageButton) findViewById(R.id.clear_btn);
		rightButton.setVisibility(View.GONE);
		messageAreaTextView = (TextView) findViewById(R.id.tvMessageArea);

		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text also fires the watcher, which hides the button; the next line
				// hides it directly as well.
				editText.setText("");
				rightButton.setVisibility(View.GONE);
			}
		});

		editText.addTextChangedListener(textWatcherInput);
	}

    /**
     * Copies the field's characters into a char array, clears the field, converts the array to
     * bytes with the byte utility, then overwrites the array with zeros, so neither the widget nor
     * the temporary array keeps the text. An empty field passes a zero-length array to the
     * conversion.
     */
    public byte[] getTextToBytes(){
        Editable editable = editText.getText();
        char[] text = new char[editable.length()];
        editable.getChars(0, editable.length(), text, 0);
        editable.clear();
        byte[] data = NXByteUtil.charArrayToBytes(text);
        Arrays.fill(text, (char) 0);
        return data;
    }

	@Override
	public void setBackgroundResource(int resId) {
		// A new background drawable can replace the view's padding with its own, so the
		// container's padding is read first and put back after the change.
		int paddingBottom = editTextContainer.getPaddingBottom();
		int paddingTop = editTextContainer.getPaddingTop();
		int paddingRight = editTextContainer.getPaddingRight();
		int paddingLeft = editTextContainer.getPaddingLeft();
		editTextContainer.setBackgroundResource(resId);
		editTextContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Toggles focus and click handling on the field and clicks on the clear button, and sets the
	 * button background to the check drawable whether enable is true or false.
	 */
	public void setEditable(boolean enable) {
		editText.setFocusable(enable);
		editText.setFocusableInTouchMode(enable);
		editText.setClickable(enable);
		rightButton.setClickable(enable);
		rightButton.setBackground(NXResourcesUtil.getDrawableByResId(mContext, R.drawable.check));
	}

	public void setEditorActionListener(TextView.OnEditorActionListener listener) {
		editText.setOnEditorActionListener(listener);
	}

	public void setErrorMessage(String message) {
		messageAreaTextView.setText(message);
	}

	public void setFilter(InputFilter[] filter) {
		editText.setFilters(filter);
	}

	public void setFilters(InputFilter[] inputFilters) {
		editText.setFilters(inputFilters);
	}

	public void setFocus() {
		editText.requestFocus();
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setImeOption(int imeOptions) {
		editText.setImeOptions(imeOptions);
	}

	public void setInputType(int inputType) {
		editText.setInputType(inputType);
	}

	public void setKeyListener(OnKeyListener listener) {
		editText.setOnKeyListener(listener);
	}

	public void setListener(NPTextChangedListener listener) {
		mListener = listener;
	}

	public void setMessageAreaTextViewVisibility(int visibility) {
		messageAreaTextView.setVisibility(visibility);
	}

	public void setPrivateImeOptions(String privateImeOption) {
		editText.setPrivateImeOptions(privateImeOption);
	}

	public void setSelection(int start) {
		editText.setSelection(start);
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setTextColorHint(int color) {
		editText.setHintTextColor(color);
	}

	public void setTransformationMethod() {
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	/**
	 * The input method serves the focused view, so this is normally preceded by setFocus.
	 */
	public void showSoftKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);
	}

	public void hideSoftKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	TextWatcher textWatcherInput = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The listener is notified before the clear button's visibility is updated.
			if (mListener != null)
				mListener.onTextChanged(s, start, before, count);
			if (s.length() > 0) {
				rightButton.setVisibility(View.VISIBLE);
			} else {
				rightButton.setVisibility(View.GONE);
			}
		}
	};

	public interface NPTextChangedListener {
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

}
