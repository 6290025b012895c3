/*
 * A list row with a text label and an on/off switch that reports each toggle together with the row
 * index stored in the item. initView finds both views, attaches an internal listener to the switch
 * and swaps in a custom track drawable when the switch is a SwitchCompat. The internal listener
 * forwards each change to the CheckedChangedListener set by the caller, tagged with the current
 * position.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListSwitchItem extends NXPLinearLayout {

    /**
     * 스위치 버튼의 값 변화 이벤트를 전달하기 위한 listener
     */
    public interface CheckedChangedListener {
        /**
         * 두번째 파라미터로 체크 상태를 알수 있음
         * 세번째 파라미터는 리스트내의 index
         */
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int index);
    }

    private int position;
    private TextView textView;
    private CompoundButton switchButton;
    private CheckedChangedListener checkedChangeListener;

    public NXPSimpleListSwitchItem(Context context) {
        super(context);
    }

    public NXPSimpleListSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListSwitchItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getPosition() {
        return position;
    }

    public CharSequence getText() {
        return textView != null ? textView.getText() : "";
    }

    @Override
    protected void initView() {
        // -1 marks a row whose index has not been set yet, so a toggle before setPosition reports
        // index -1.
        position = -1;
        textView = (TextView) findViewById(R.id.simple_listivew_text);
        switchButton = (CompoundButton) findViewById(R.id.simple_listview_right_switch_icon);
        switchButton.setOnCheckedChangeListener(innerCheckedChangeListener);

        // Only SwitchCompat has setTrackResource, so a plain CompoundButton keeps its default
        // track.
        if( switchButton != null && switchButton instanceof SwitchCompat ) {
            ((SwitchCompat)switchButton).setTrackResource(R.drawable.switch_track_selector);
        }
    }

    /**
     * 내부 check value change listener
     */
    private CompoundButton.OnCheckedChangeListener innerCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(checkedChangeListener != null) {
                // The position is read when the change happens, not captured earlier.
                // CompoundButton also fires this listener when setChecked changes the state, so a
                // reused row should get setPosition before setChecked; for example, rebinding to
                // row 5 and then calling setChecked(true) reports (switch, true, 5).
                checkedChangeListener.onCheckedChanged(compoundButton, isChecked, position);
            }
        }
    };

    public void setChecked(boolean state) {
        if(switchButton != null) {
            switchButton.setChecked(state);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if(switchButton != null) {
            switchButton.setEnabled(isEnabled);
        }
    }

    public void setOnCheckedChangeListener(CheckedChangedListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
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
