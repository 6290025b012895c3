/*
 * Dialog fragment whose theme arrives as an argument, and whose back key and showing go through
 * overridable methods. The back key on its dialog calls onBackPressed, which dismisses while
 * allowing state loss. The show method commits an add transaction that tolerates already saved
 * state.
 */
package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.log.ToyLog;

public class NXPDialogFragment extends DialogFragment {

	public static final String KEY_THEME = "android:theme";

	public static NXPDialogFragment newInstance(int theme) {
		NXPDialogFragment dialogFragment = new NXPDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_THEME, theme);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	protected final View findViewById(int id) {
		return getDialog().findViewById(id);
	}

	public boolean isLandscape() {
		return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void onBackPressed() {
		ToyLog.d(getClass().getSimpleName() + " is dismiss");
		dismissAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Copies the theme argument into the saved-state bundle under the key the platform class
		// restores its theme from, so super.onCreate applies it; a missing argument gives theme 0.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}

		savedInstanceState.putInt(KEY_THEME, getArguments().getInt(KEY_THEME, 0));

		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				NXPDialogFragment.this.onBackPressed();
			}
		};
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void showDialog(Activity activity, String tag) {
		// Skips showing when the activity is already finishing.
		if (activity.isFinishing() == false) {
			show(activity.getFragmentManager(), tag);
		}
	}
}
