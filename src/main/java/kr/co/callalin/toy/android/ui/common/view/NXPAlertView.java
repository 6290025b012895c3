/*
 * Shows an alert with a title, a message and up to two buttons found by id in its layout, and
 * passes button taps to listeners the caller supplies. initView looks up the child views and
 * points both buttons at one shared NXClickListener, which picks the positive or negative callback
 * by the tapped view's id. The text setters write into those child views and log or skip the call
 * while a view field is still null. The title and the separator line under it are shown or hidden
 * together, depending on the title text.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;
import kr.co.callalin.utility.StringUtil;

public class NXPAlertView extends NXPAlertViewBase {
    private TextView titleTextView;
    private TextView contentsTextView;
    private Button negativeButton;
    private Button positiveButton;
    private View headerSeparatorView;
    private OnClickListener positiveBtnClickListener;
    private OnClickListener negativeBtnClickListener;

    public NXPAlertView(Context context) {
        super(context);
    }

    public NXPAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPAlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows or hides the title together with the separator under it, using GONE rather than
     * INVISIBLE so a hidden header takes up no space.
     */
    private void adjustHeaderView(boolean show) {
        final int visibilityState = show ? View.VISIBLE : View.GONE;
        if(titleTextView != null) {
            titleTextView.setVisibility(visibilityState);
        }
        if(headerSeparatorView != null) {
            headerSeparatorView.setVisibility(visibilityState);
        }
    }

    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.alert_dialog_title);
        contentsTextView = (TextView) findViewById(R.id.alert_text_contents);
        headerSeparatorView = findViewById(R.id.alert_header_line);

        positiveButton = (Button) findViewById(R.id.alert_btn_positive);
        // Both buttons share one listener that tells them apart by view id, so these ids must
        // match the ones checked in onSwallowClick.
        positiveButton.setOnClickListener(onSwallowClickListener);

        negativeButton = (Button) findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);
    }

    public void setMessage(String content) {
        if(contentsTextView != null) {
            contentsTextView.setText(content);
        }
    }

    public void setNegativeButtonClickListener(OnClickListener listener) {
        negativeBtnClickListener = listener;
    }

    public void setNegativeButtonText(String buttonLabel) {
        if(negativeButton == null) {
            ToyLog.d("negativeButton is null");
            return ;
        }

        // The negative button becomes visible only once a label passes StringUtil.isNotNull;
        // nothing here hides it again, and a rejected label leaves its text and visibility
        // unchanged.
        if(StringUtil.isNotNull(buttonLabel)) {
            negativeButton.setText(buttonLabel);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int viewId = view.getId();

            // The listener fields are read on every tap, so they can be replaced at any time; a
            // tap on a button with no listener set does nothing.
            if(viewId == R.id.alert_btn_positive) {
                if(positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(view);
                }
            } else if(viewId == R.id.alert_btn_negative) {
                if(negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(view);
                }
            }
        }
    };

    public void setPositiveButtonClickListener(OnClickListener listener) {
        positiveBtnClickListener = listener;
    }

    public void setPositiveButtonText(String buttonText) {
        if(positiveButton == null) {
            ToyLog.d("positiveButton is null");
            return ;
        }

        // Unlike the negative button, the positive button's visibility is left as the layout
        // defines it; only its text changes.
        if(StringUtil.isNotNull(buttonText)) {
            positiveButton.setText(buttonText);
        }
    }

    public void setTitle(String title) {
        if(titleTextView == null) {
            ToyLog.d("titleTextview is null");
            return ;
        }

        // The text is always written, then the header's visibility follows it: setTitle("Notice")
        // shows the title and separator, while a title rejected by NXStringUtil.isNotNull hides
        // both.
        titleTextView.setText(title);
        adjustHeaderView(NXStringUtil.isNotNull(title));
    }
}
