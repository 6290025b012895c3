/*
 * An abstract LinearLayout-based contract for alert bodies. The three usual view constructors go
 * straight to NXPLinearLayout, and subclasses must supply a title, a message, two button labels
 * and two click listeners, so a dialog can fill any body through the same six calls.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * 알림 화면 본문(NXPAlertView, NXPFullAlertView)의 공통 형태.
 */
public abstract class NXPAlertViewBase extends NXPLinearLayout {
    public NXPAlertViewBase(Context context) {
        super(context);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setTitle(String title);

    public abstract void setMessage(String message);

    public abstract void setPositiveButtonText(String text);

    public abstract void setNegativeButtonText(String text);

    public abstract void setPositiveButtonClickListener(OnClickListener listener);

    public abstract void setNegativeButtonClickListener(OnClickListener listener);
}
