/*
 * A list row that holds one text label and the index of the row it currently stands for, so click
 * handlers can read back which item was tapped. initView finds the label and resets the index to
 * -1, which stays until setPosition is called.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListArrowItem extends NXPLinearLayout {
    private int position;
    private TextView textView;

    public NXPSimpleListArrowItem(Context context) {
        super(context);
    }

    public NXPSimpleListArrowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListArrowItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getPosition() {
        return position;
    }

    public CharSequence getText() {
        // Returns an empty string rather than null when the label was not found, so callers can
        // use the result directly.
        return textView != null ? textView.getText() : "";
    }

    @Override
    protected void initView() {
        textView = (TextView) findViewById(R.id.simple_listivew_text);
        position = -1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(CharSequence text) {
        if(textView != null) {
            textView.setText(text);
        }
    }
}
