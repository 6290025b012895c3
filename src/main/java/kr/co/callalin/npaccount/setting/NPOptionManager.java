/*
 * Persists and restores account option settings through the shared common preference store.
 * setOptions takes an NPOptions, filters its login type list and writes it as JSON, then writes
 * the two tri-state flags only when they were explicitly set. getOptions reads the same
 * preferences back, parses the JSON list and rebuilds an NPOptions. Both methods, and instance
 * creation, lock on the class object, so a read never interleaves with a half-finished write.
 */
package kr.co.callalin.npaccount.setting;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class NPOptionManager
{
    private static NPOptionManager instance = null;
    /**
     * When the platform finalizer runs, the singleton reference is dropped, so the next
     * getInstance call builds a fresh manager.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer()
    {
        @Override
        public void finalize()
        {
            instance = null;
        }
    };

    private NPOptionManager() {}

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two racing threads from both constructing one.
     */
    public static NPOptionManager getInstance()
    {
        if (instance == null)
        {
            synchronized (NPOptionManager.class)
            {
                if (instance == null)
                {
                    instance = new NPOptionManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty list writes nothing, so the previously stored list stays in effect.
     */
    private void saveDefaultLoginTypes(NPOptions options)
    {
        List<Integer> memberships = options.getLoginTypeList();

        if (memberships != null && memberships.size() != 0)
        {
            List<Integer> validMemberships = new LinkedList<Integer>();

            boolean isResetMemberships = false;
            // A list holding only the default login type sets the flag before filtering, so the
            // filtered result is stored even if the loop keeps nothing.
            if (memberships.size() == 1 && memberships.get(0) == NXToyLoginType.LoginTypeDefault.getValue())
            {
                ToyLog.d("NPOption's membership should be reset");
                isResetMemberships = true;
            }
            //memberships.size != 1 이거나 memberships[0] != LoginTypeDefault 인 경우 리셋을 하지 않고 값을 검사해서 저장함.

            for (int i=0; i<memberships.size(); i++)
            {
                int loginType = memberships.get(i);

                if (NXToyLoginType.isValidLoginType(loginType) == true)
                {
                    validMemberships.add(loginType);
                    isResetMemberships = true;
                }
            }

            if (isResetMemberships == true)
            {
                ToyLog.d("valid membershipList:"+validMemberships);

                // The filtered list is stored as a JSON array string, which getOptions parses back
                // into a list.
                NXToyCommonPreferenceController.getInstance().setOptionUseMemberships(NXJsonUtil.toJsonString(validMemberships));
            }
        }
        else
        {
            ToyLog.d("memberships size is 0");
        }
    }

    private void saveGoogleSignInInsteadOfGcidLogin(NPOptions options)
    {
        int useGoogleSignInOption = options.getGoogleSignInInsteadOfGcidLogin();
        // NotInitialized (-1) means the caller never set the flag, so the stored value is left
        // untouched; 0 and 1 overwrite it.
        if (useGoogleSignInOption != NPOptions.GoogleSignInInsteadOfGcidLoginOption.NotInitialized)
        {
            NXToyCommonPreferenceController.getInstance().setGoogleSignInInsteadOfGcidLogin(useGoogleSignInOption);
        }
    }

    /**
     * Same rule as the Google sign-in flag: -1 skips the write, any other value is stored as
     * given.
     */
    private void saveUseNgsm(NPOptions options)
    {
        int option = options.getNgsmEnabled();
        if (option != NPOptions.NgsmOption.NotInitialized)
        {
            NXToyCommonPreferenceController.getInstance().setUseNgsm(option);
        }
    }

    public NPOptions getOptions()
    {
        // Held on the same class lock as setOptions, so the list and both flags are read as one
        // consistent set.
        synchronized (NPOptionManager.class)
        {
            NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
            String strMembershipArray = pref.getOptionUseMemberships();

            // The TypeToken carries the generic element type so the JSON parser can produce a
            // LinkedList of Integer.
            Type integerListType = new TypeToken<LinkedList<Integer>>() {}.getType();
            List<Integer> membershipList = NXJsonUtil.fromObject(strMembershipArray, integerListType);
            int useGoogleSignInOption = pref.getGoogleSignInInsteadOfGcidLogin();
            int useNgsmOption = pref.getUseNgsm();

            NPOptions npOptions = new NPOptions(membershipList);
            // The stored int collapses to a boolean, so any stored value other than Enabled,
            // including -1, comes back as Disabled.
            npOptions.setGoogleSignInInsteadOfGcidLogin(useGoogleSignInOption == NPOptions.GoogleSignInInsteadOfGcidLoginOption.Enabled);
            npOptions.setNgsmEnabled(useNgsmOption == NPOptions.NgsmOption.Enabled);

            return npOptions;
        }
    }

    public void setOptions(NPOptions options)
    {
        synchronized (NPOptionManager.class)
        {
            if (options == null)
            {
                ToyLog.d("setOptions param is null");
                return;
            }
            ToyLog.d("setOptions options:"+options);

            // The list is saved first, then the Google sign-in flag, then the NGSM flag; each step
            // decides on its own whether to write.
            saveDefaultLoginTypes(options);
            saveGoogleSignInInsteadOfGcidLogin(options);
            saveUseNgsm(options);
        }
    }
}
