/*
 * A titled panel that holds a ListView and a close button and shows a list supplied through an
 * adapter. initView hides the back button, finds the list and the title, and wires the close
 * button to forward taps to whatever listener is set when the tap happens. Setters write through
 * only when the matching child view exists.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPSimpleListView extends NXPLinearLayout {
    private ListView listView;
    private TextView titleTextView;
    private View closeButton;
    private OnClickListener closeButtonClickListener;

    public NXPSimpleListView(Context context) {
        super(context);
    }

    public NXPSimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initView() {
        View backButton = findViewById(R.id.backBtn);

        if(backButton != null) {
            // INVISIBLE rather than GONE, so the back button still takes up its place in the
            // layout.
            backButton.setVisibility(View.INVISIBLE);
        }

        listView = (ListView) findViewById(R.id.simple_list_view);
        titleTextView = (TextView) findViewById(R.id.title);

        closeButton = findViewById(R.id.closeBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    // The listener field is read on each tap, so setOnCloseButtonClickListener can
                    // be called before or after initView.
                    if(closeButtonClickListener != null) {
                        closeButtonClickListener.onClick(view);
                    }
                }
            });
        }
    }

    public void setListAdapter(ListAdapter adapter) {

        // A null adapter is logged and ignored, so any adapter set earlier stays in place rather
        // than the list being cleared.
        if(adapter == null) {
            ToyLog.d("BasePlatView Adapter is null");
            return;
        }

        if(listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButtonClickListener = listener;
    }

    public void setTitle(String title) {
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
