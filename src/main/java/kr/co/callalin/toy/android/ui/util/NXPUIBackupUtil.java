/*
 * Copies the state of chosen views, looked up by id, out of one dialog into ViewData records and
 * later writes those records back by id into a dialog whose content was set again. Ids not found
 * in the dialog are skipped both when saving and when restoring. For each view the copy holds its
 * visibility, its enabled flag, and, if the view is of the right type, its text and checked state.
 */
package kr.co.callalin.toy.android.ui.util;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 다이얼로그의 내용을 다시 set할 때(화면 회전 등) 뷰 상태를 옮겨 담는다.
 * id마다 visibility, enabled, TextView의 글자, CompoundButton의 체크 상태를 보관한다.
 */
public final class NXPUIBackupUtil {
    private NXPUIBackupUtil() { }

    /**
     * text stays null for a view that is not a TextView; checked is a boxed Boolean, so null means
     * "not a CompoundButton", which is not the same as false.
     */
    public static class ViewData {
        int id;
        int visibility;
        boolean enabled;
        CharSequence text;
        Boolean checked;
    }

    public static List<ViewData> backupViewDataFromDialog(Dialog dialog, List<Integer> viewIds) {
        List<ViewData> viewDataList = new ArrayList<>();
        for (int id : viewIds) {
            View view = dialog.findViewById(id);
            // A missing view is skipped, so the list can be shorter than viewIds.
            if (view == null) {
                continue;
            }
            ViewData data = new ViewData();
            data.id = id;
            data.visibility = view.getVisibility();
            data.enabled = view.isEnabled();
            if (view instanceof TextView) {
                data.text = ((TextView) view).getText();
            }
            // A separate if, not else-if: CompoundButton extends TextView, so a checkbox records
            // both its label and its checked state.
            if (view instanceof CompoundButton) {
                data.checked = ((CompoundButton) view).isChecked();
            }
            viewDataList.add(data);
        }
        return viewDataList;
    }

    public static void restoreViewDataToDialog(Dialog dialog, List<ViewData> viewDataList) {
        for (ViewData data : viewDataList) {
            View view = dialog.findViewById(data.id);
            if (view == null) {
                continue;
            }
            // Visibility and enabled are always restored; text and checked only when they were
            // recorded and the target view has the matching type.
            view.setVisibility(data.visibility);
            view.setEnabled(data.enabled);
            if (data.text != null && view instanceof TextView) {
                ((TextView) view).setText(data.text);
            }
            if (data.checked != null && view instanceof CompoundButton) {
                ((CompoundButton) view).setChecked(data.checked);
            }
        }
    }
}
