/*
 * Ignores all touch input until setScrollEnabled(true) is called. While the flag is false, both
 * touch hooks return false without calling ScrollView, so a drag neither scrolls nor is taken from
 * the child views.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 켜기 전까지는 스크롤하지 않는 ScrollView.
 */
public class NPScrollView extends ScrollView {
    /**
     * Starts false by Java default; the only constructor is the one used for XML inflation.
     */
    private boolean scrollEnabled;

    public NPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit evaluation means that, while scrolling is off, ScrollView never sees the
        // event and never begins tracking a drag.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }
}
