/*
 * Shows a backup screen with a title, a description code and a token text, hides the back button
 * and relays close-button clicks to a listener supplied from outside. initView finds the child
 * views by id and wires the close button, and the setters and getMgTokenText read the fields it
 * fills. Each of those fields starts null. A setter called before initView, or on a layout lacking
 * that id, therefore does nothing, and the getter then returns an empty string.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPDataBackupView extends NXPLinearLayout{

    private TextView titleTextView;
    private TextView descriptionCodeTextView;
    private TextView mgTokenTextView;

    /**
     * Read at click time, so it may be set or replaced after initView has wired the close button;
     * while it is null, clicks are ignored.
     */
    private OnClickListener closeButtonClickListener;

    public NXPDataBackupView(Context context) {
        super(context);
    }

    public NXPDataBackupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataBackupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CharSequence getMgTokenText()
    {
        return mgTokenTextView == null ? "" : mgTokenTextView.getText();
    }

    @Override
    protected void initView() {
        titleTextView = (TextView)findViewById(R.id.title);
        descriptionCodeTextView = (TextView)findViewById(R.id.descCode);
        mgTokenTextView = (TextView)findViewById(R.id.mgToken);

        // Made INVISIBLE rather than GONE, so the button still takes its space in the layout.
        View backButton = findViewById(R.id.backBtn);
        if(backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }

        View closeButton = findViewById(R.id.closeBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    if(closeButtonClickListener != null) {
                        closeButtonClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setDescriptionCodeText(CharSequence text)
    {
        if(descriptionCodeTextView != null)
        {
            descriptionCodeTextView.setText(text);
        }
    }

    public void setMgTokenText(CharSequence text) {
        if(mgTokenTextView != null) {
            mgTokenTextView.setText(text);
        }
    }

    public void setMgTokenTextVisibility(int visibility)
    {
        if(mgTokenTextView != null)
        {
            mgTokenTextView.setVisibility(visibility);
        }
    }

    public void setOnCloseButtonClickListener(OnClickListener listener)
    {
        closeButtonClickListener = listener;
    }

    public void setTitleTextView(CharSequence text)
    {
        if(titleTextView != null)
        {
            titleTextView.setText(text);
        }
    }
}
