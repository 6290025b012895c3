/*
 * Shows a list dialog of push settings, built from three parallel lists kept in the fragment
 * arguments: item keys, display labels and current switch states. newInstance stores them together
 * with the default theme. createView reads them back, inflates NXPSimpleListView with a localized
 * title and a close button that dismisses, and makes the rows through an adapter. Toggling a row's
 * switch writes the new state into the shared checked array and then reports the item key, the new
 * value and the switch to the SwitchListener, if one is set.
 */
package kr.co.callalin.toy.android.ui.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListSwitchItem;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListView;

/**
 * 푸시 설정 화면: 항목마다 스위치 하나. 스위치를 바꾸면 그 항목과 새 값을 알린다.
 */
public class NXPPushSettingDialog extends NPDialogBase {
    public static final String TAG = "NXPPushSettingDialog";
    /**
     * The same keys are used to write in newInstance and to read in createView; the three lists
     * must line up by position and be of matching length.
     */
    private static final String KEY_ITEMS = "items";
    private static final String KEY_LABELS = "labels";
    private static final String KEY_CHECKED = "checked";

    public interface SwitchListener {
        void onSwitched(String item, boolean on, CompoundButton button);
    }

    /**
     * Not kept in the arguments, so a dialog the system recreates, for example after rotation, has
     * no listener until setSwitchListener is called again.
     */
    private SwitchListener switchListener;

    /**
     * @param items 항목 이름, labels 보일 글자, checked 지금 값(모두 같은 순서)
     */
    public static NXPPushSettingDialog newInstance(Activity activity, ArrayList<String> items, ArrayList<String> labels, boolean[] checked) {
        NXPPushSettingDialog dialog = new NXPPushSettingDialog();
        Bundle arguments = new Bundle();
        // The theme is chosen from the activity when the dialog is built and is saved with the
        // data, so a recreated dialog keeps it.
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        arguments.putStringArrayList(KEY_ITEMS, items);
        arguments.putStringArrayList(KEY_LABELS, labels);
        arguments.putBooleanArray(KEY_CHECKED, checked);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public View createView() {
        final ArrayList<String> items = getArguments().getStringArrayList(KEY_ITEMS);
        final ArrayList<String> labels = getArguments().getStringArrayList(KEY_LABELS);
        // Final locals, so the adapter and each row's listener capture these same objects.
        final boolean[] checked = getArguments().getBooleanArray(KEY_CHECKED);
        NXPSimpleListView view = (NXPSimpleListView) View.inflate(applicationContext, R.layout.nxp_simple_list_view, null);
        view.setTitle(NXToyLocaleManager.getInstance(applicationContext).getString(R.string.nppush_setting_title));
        view.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.setListAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The row count comes from items alone, so labels and checked must be at least as
                // long, or getView throws for the extra positions.
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView goes unused, so no recycled
                // row brings back another position's listener or state.
                NXPSimpleListSwitchItem row = (NXPSimpleListSwitchItem) LayoutInflater.from(applicationContext).inflate(R.layout.nxp_simple_list_switch_item, parent, false);
                // The row keeps its position and passes it back as the callback's index, which
                // selects the item and the array slot.
                row.setPosition(position);
                row.setText(labels.get(position));
                // The switch is set before the listener is attached, so showing the stored state
                // reports nothing.
                row.setChecked(checked[position]);
                row.setOnCheckedChangeListener(new NXPSimpleListSwitchItem.CheckedChangedListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int index) {
                        // Writing back into checked means a row rebuilt while scrolling shows the
                        // latest value rather than the value the dialog opened with.
                        checked[index] = isChecked;
                        if (switchListener != null) {
                            // With items ["event", "night"], turning off the second row calls
                            // onSwitched("night", false, thatSwitch).
                            switchListener.onSwitched(items.get(index), isChecked, buttonView);
                        }
                    }
                });
                return row;
            }
        });
        return view;
    }
}
