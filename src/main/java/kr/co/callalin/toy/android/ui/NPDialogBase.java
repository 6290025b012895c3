/*
 * Provides a base dialog fragment that decides in onCreateDialog whether to act as a dialog at
 * all. On a restored instance, or with a missing or finishing activity, it turns dialog mode off
 * and returns no dialog, which makes onCreateView return no view and onActivityCreated dismiss the
 * fragment. Otherwise it captures the application context and builds the loading dialog, then
 * hands view creation to the subclass's createView and later setup to activityCreated. It also
 * offers main-thread dispatch through a lazily created handler and guarded helpers for the loading
 * dialog.
 */
package kr.co.callalin.toy.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.callalin.core.log.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

public abstract class NPDialogBase extends NXPDialogFragment {
    public static final String TAG = "NPDialogBase";
    protected NPLoadingDialog progressDialog;
    protected Context applicationContext;
    private Handler handler;

    /**
     * Picks the full-screen dialog theme only when the host window's flags include the
     * FLAG_FULLSCREEN bit.
     */
    public static int getToyDefaultTheme(Activity activity){
        int flags = activity.getWindow().getAttributes().flags;
        if ( (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)  == WindowManager.LayoutParams.FLAG_FULLSCREEN ) {
            return R.style.ToyDialogThemeFullScreen;
        } else {
            return R.style.ToyDialogTheme;
        }
    }

    /**
     * Created on first use and reused afterwards; it is bound to the main looper, so work posted
     * to it runs on the UI thread.
     */
    protected Handler getMainLooperHandler() {
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }
    @Override
    public void dismiss() {
        // Allows dismissal after the host's state is saved, where a plain dismiss would throw
        // IllegalStateException.
        super.dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ToyLog.d(this + " onCreateView : "+savedInstanceState);
        if (getDialog() == null) {
            return null;
        }

        return createView();
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        ToyLog.d(this + " onCreateDialog : "+savedInstanceState);
        Dialog dialog = null;
        // progressDialog and applicationContext are set only in the else branch, which is why the
        // progress helpers check for null.
        if (savedInstanceState != null || isNotRunningActivity()) {
            // Restored instance or finishing activity: do not show as a dialog
            setShowsDialog(false);

        } else {
            Activity activity = getActivity();
            applicationContext = activity.getApplicationContext();
            progressDialog = new NPLoadingDialog(activity);
            // Called with the activity for its side effect; the returned instance is not used
            // here.
            NPAccount.getInstance(activity);
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getDialog() == null){
            dismiss();
        }else{
            activityCreated();
        }
    }

    protected boolean isNotRunningActivity(){
        Activity activity = getActivity();
        if(activity == null){
            return true;
        }
        return activity.isFinishing();
    }

    protected  void activityCreated(){

    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog curDialog = getDialog();
        if(curDialog != null){
            Window window = curDialog.getWindow();
            // Stretches the dialog window to match the parent in both dimensions each time the
            // fragment starts.
            window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        }

        // A dialog started while its activity is finishing or detached is closed at once.
        if(curDialog != null && isNotRunningActivity()){
            curDialog.dismiss();
        }
    }

    protected void runOnUiThread(final Runnable run){
        // Runs inline when already on the main thread, keeping order with the caller; otherwise
        // the runnable is queued on the main handler and runs later.
        if(Looper.myLooper() == Looper.getMainLooper()){
            run.run();
        }else{
            getMainLooperHandler().post(run);
        }
    }

    public abstract View createView();

    /**
     * Both progress helpers check the showing state first, so repeated calls do nothing extra;
     * with no loading dialog they only log.
     */
    protected void dismissProgressDialog(){
        if(progressDialog == null){
            ToyLog.d("progressDialog is null");
        }else{
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    protected void showProgressDialog(){
        if(progressDialog == null){
            ToyLog.d("progressDialog is null");
        }else{
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }
    }

    /**
     * Reports false when no loading dialog was created.
     */
    protected boolean isShowingProgressDialog(){

        if(progressDialog == null){
            return false;
        }else{
            return progressDialog.isShowing();
        }
    }

}
