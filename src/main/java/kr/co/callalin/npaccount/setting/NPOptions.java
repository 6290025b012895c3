/*
 * Holds option values for account features: a default login type list and two tri-state integer
 * flags whose values are -1 for unset, 0 for disabled and 1 for enabled. The boolean setters can
 * only store 0 or 1, so a flag returns to -1 only through a constructor. The nested
 * NPOptionsResult copies these fields into a public-field form used for toString and can rebuild
 * an NPOptions from them.
 */
package kr.co.callalin.npaccount.setting;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

/**
 * 넥슨 회원 기능 옵션 설정 클래스
 */
public class NPOptions
{
    /**
     * An enum with no constants, used only as a namespace for the int codes.
     */
    public static enum GoogleSignInInsteadOfGcidLoginOption
    {
        ;
        public static final int NotInitialized = -1;
        public static final int Disabled = 0;
        public static final int Enabled = 1;
    }

    public static enum NgsmOption
    {
        ;
        public static final int NotInitialized = -1;
        public static final int Disabled = 0;
        public static final int Enabled = 1;
    }

    private List<Integer> defaultLoginTypeList;
    private int googleSignInInsteadOfGcidLogin;
    /**
     * Stores the NGSM flag as the same -1, 0 or 1 codes as the Google sign-in flag.
     */
    private int useNgsm;

    public NPOptions()
    {
        // Delegates with a null list, leaving both flags at NotInitialized, so NPOptionManager
        // saves neither flag.
        this(null);
    }

    /**
     * 기본으로 사용할 로그인 타입을 지정합니다.
     */
    public NPOptions(List<Integer> defaultLoginTypeList)
    {
        this.defaultLoginTypeList = defaultLoginTypeList;
        this.googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.NotInitialized;
        this.useNgsm = NgsmOption.NotInitialized;
    }

    /**
     * The ints are stored as given without range checks; values other than -1 count as set when
     * NPOptionManager saves them.
     */
    public NPOptions(List<Integer> defaultLoginTypeList, int googleSignInInsteadOfGcidLogin, int useNgsm)
    {
        this.defaultLoginTypeList = defaultLoginTypeList;
        this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin;
        this.useNgsm = useNgsm;
    }

    public int getGoogleSignInInsteadOfGcidLogin()
    {
        return googleSignInInsteadOfGcidLogin;
    }

    public List<Integer> getLoginTypeList()
    {
        return defaultLoginTypeList;
    }

    /**
     * Package-private raw getter for NPOptionManager, which needs the -1 code that isNgsmEnabled
     * hides.
     */
    int getNgsmEnabled()
    {
        return useNgsm;
    }

    public boolean isGoogleSignInInsteadOfGcidLogin()
    {
        // An unset flag (-1) reads as false here, the same as Disabled.
        return googleSignInInsteadOfGcidLogin == GoogleSignInInsteadOfGcidLoginOption.Enabled;
    }

    public boolean isNgsmEnabled()
    {
        return useNgsm == NgsmOption.Enabled;
    }

    public void setGoogleSignInInsteadOfGcidLogin(boolean useGoogleSignIn)
    {
        if (useGoogleSignIn)
        {
            googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.Enabled;
        }
        else
        {
            googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.Disabled;
        }
    }

    /**
     * 기본으로 사용할 로그인 타입을 지정합니다.
     */
    public void setLoginTypeList(List<Integer> loginTypeList)
    {
        defaultLoginTypeList = loginTypeList;
    }

    public void setNgsmEnabled(boolean enable)
    {
        if (enable)
        {
            useNgsm = NgsmOption.Enabled;
        }
        else
        {
            useNgsm = NgsmOption.Disabled;
        }
    }

    @Override
    public String toString()
    {
        // Formatting goes through the NPOptionsResult copy, so its three public fields are what
        // appears in the output.
        return new NPOptionsResult(this).toString();
    }

    /**
     * Non-static inner class, so every instance is bound to an enclosing NPOptions object.
     */
    public class NPOptionsResult extends NXClassInfo
    {
        public List<Integer> defaultLoginTypeList;
        public int googleSignInInsteadOfGcidLogin;
        public int useNgsm;

        public NPOptionsResult()
        {
            this.googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.NotInitialized;
            this.useNgsm = NgsmOption.NotInitialized;
            defaultLoginTypeList = null;
        }

        public NPOptionsResult(NPOptions npOptions)
        {
            // A null argument leaves the fields at Java defaults: a null list and 0 for both
            // flags, which equals Disabled rather than NotInitialized.
            if (npOptions != null)
            {
                this.defaultLoginTypeList = npOptions.defaultLoginTypeList;
                this.googleSignInInsteadOfGcidLogin = npOptions.googleSignInInsteadOfGcidLogin;
                this.useNgsm = npOptions.useNgsm;
            }
        }

        public NPOptions toNPOptions()
        {
            // Passes the raw codes to the three-argument constructor, so an unset -1 flag survives
            // the round trip.
            return new NPOptions(defaultLoginTypeList, googleSignInInsteadOfGcidLogin, useNgsm);
        }
    }
}
