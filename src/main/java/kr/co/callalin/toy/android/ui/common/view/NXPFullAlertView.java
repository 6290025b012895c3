/*
 * Shows a larger alert with a title, a message, positive and negative buttons and a close button,
 * each looked up by id in initView. All three buttons share one NXClickListener that dispatches by
 * view id to the matching listener the caller supplied. A view missing from the layout is simply
 * never wired. Setters write through to the child views and do nothing while the matching field is
 * null.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPFullAlertView extends NXPAlertViewBase {
    private TextView titleTextView;
    private TextView contentsTextView;
    private Button negativeButton;
    private Button positiveButton;
    private OnClickListener positiveButtonClickListener;
    private OnClickListener negativeButtonClickListener;
    private OnClickListener closeButtonClickListener;

    public NXPFullAlertView(Context context) {
        super(context);
    }

    public NXPFullAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPFullAlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        contentsTextView = (TextView) findViewById(R.id.fullAlertViewContentsTextView);

        positiveButton = (Button) findViewById(R.id.fullAlertViewPositiveButton);
        // Each button is wired only if the layout contains it, and the setters also check for
        // null, so a layout without, for example, a negative button still works.
        if(positiveButton != null) {
            positiveButton.setOnClickListener(onSwallowClickListener);
        }

        negativeButton = (Button) findViewById(R.id.fullAlertViewNegativeButton);
        if(negativeButton != null) {
            negativeButton.setOnClickListener(onSwallowClickListener);
        }

        // The close button is kept only as a local variable, so this class cannot change its text
        // or visibility; only its click is forwarded.
        View closeButton = findViewById(R.id.closeBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
        }
    }

    public void setMessage(String content) {
        if(contentsTextView != null) {
            contentsTextView.setText(content);
        }
    }

    public void setNegativeButtonClickListener(OnClickListener listener) {
        negativeButtonClickListener = listener;
    }

    public void setNegativeButtonText(String buttonLabel) {
        // Setting any label, even null, makes the button visible, and no method here hides it
        // again.
        if(negativeButton != null) {
            negativeButton.setText(buttonLabel);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        closeButtonClickListener = listener;
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int viewId = view.getId();

            // The ids are distinct, so the order of these checks does not matter; an unknown id or
            // an unset listener falls through with no effect.
            if(viewId == R.id.closeBtn) {
                if(closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            } else if(viewId == R.id.fullAlertViewNegativeButton) {
                if(negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(view);
                }
            } else if(viewId == R.id.fullAlertViewPositiveButton) {
                if(positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(view);
                }
            }
        }
    };

    public void setPositiveButtonClickListener(OnClickListener listener) {
        positiveButtonClickListener = listener;
    }

    public void setPositiveButtonText(String buttonText) {
        if(positiveButton != null) {
            // Like the negative button, any text makes the positive button visible.
            positiveButton.setText(buttonText);
            positiveButton.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        // Unlike NXPAlertView, the title stays visible whatever its text, and there is no
        // separator line to adjust.
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
