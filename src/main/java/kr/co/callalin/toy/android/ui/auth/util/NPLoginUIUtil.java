/*
 * Maps an integer login type, converted through NXToyLoginType.convertIntLoginTypeToEnumLoginType,
 * to what a login screen shows for it: a sort priority, a localized label from NXToyLocaleManager,
 * and drawable ids for selectors and icons. Each mapping is its own switch over the enum. Adding a
 * login type therefore means adding a case to every switch that should cover it. Types without a
 * case fall to a default of 100, an empty string or -1. sortDisplayPriority picks one of the two
 * priority tables per list and sorts the caller's list in place.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * 로그인 관련 UI 에 필요한 자원들을 제공하는 util 클래스
 */
public class NPLoginUIUtil {

    /**
     * Returns a sort key where smaller comes first: LoginTypeGoogle 0, LoginTypeFaceBook 1,
     * LoginTypeTwitter 2, LoginTypeNXCom 3, LoginTypeNaverChannel 4, LoginTypeEmail 5,
     * LoginTypeDaumChannel 6, LoginTypeNXNet 9, LoginTypeNaver 10, LoginTypeVKontakte 11. Types
     * without a case, such as LoginTypeKakao, get 100. That places them after every listed account
     * type but ahead of LoginTypeGameCenter at 9998 and LoginTypeGuest at 9999, so guest sorts
     * last.
     */
    public static int getDisplayPriority(int inputLoginType) {
        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(inputLoginType);

        int result = 100;
        switch (nxToyLoginType) {
            case LoginTypeFaceBook:
                result = 1;
                break;
            case LoginTypeTwitter:
                result = 2;
                break;
            case LoginTypeVKontakte:
                result = 11;
                break;
            case LoginTypeGoogle:
                result = 0;
                break;

            case LoginTypeEmail:
                result = 5;
                break;
            case LoginTypeNXCom:
                result = 3;
                break;
            case LoginTypeNXNet:    // 넥슨닷넷 계정
                result = 9;
                break;
            case LoginTypeNaver:    // 네이버
                result = 10;
                break;
            case LoginTypeDaumChannel:  //다음 채널
                result = 6;
                break;
            case LoginTypeNaverChannel: //네이버 채널
                result = 4;
                break;
            case LoginTypeGuest:    // 게스트
                result = 9999;
                break;
            case LoginTypeGameCenter: // GameCenter
                result = 9998;
                break;
            default:
                result = 100;
                break;
        }

        return result;
    }

    /**
     * Same table as getDisplayPriority except that the first four keys are reordered so
     * LoginTypeNXCom leads: LoginTypeNXCom 0, LoginTypeFaceBook 1, LoginTypeGoogle 2,
     * LoginTypeTwitter 3. Every other value, including the 100 default and the 9998/9999 tail, is
     * identical, so switching tables only changes the relative order of those four types.
     */
    public static int getDisplayPriorityForNXcom(int inputLoginType) {
        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(inputLoginType);

        int result = 100;
        switch (nxToyLoginType) {
            case LoginTypeFaceBook:
                result = 1;
                break;
            case LoginTypeTwitter:
                result = 3;
                break;
            case LoginTypeVKontakte:
                result = 11;
                break;
            case LoginTypeGoogle:
                result = 2;
                break;

            case LoginTypeEmail:
                result = 5;
                break;
            case LoginTypeNXCom:
                result = 0;
                break;
            case LoginTypeNXNet:    // 넥슨닷넷 계정
                result = 9;
                break;
            case LoginTypeNaver:    // 네이버
                result = 10;
                break;
            case LoginTypeDaumChannel:  //다음 채널
                result = 6;
                break;
            case LoginTypeNaverChannel: //네이버 채널
                result = 4;
                break;
            case LoginTypeGuest:    // 게스트
                result = 9999;
                break;
            case LoginTypeGameCenter: // GameCenter
                result = 9998;
                break;
            default:
                result = 100;
                break;
        }

        return result;
    }

    /**
     * Returns the localized button label, or an empty string for types without a case.
     * LoginTypeNXCom and LoginTypeNXNet share one label, as do LoginTypeNaver and
     * LoginTypeNaverChannel. Unlike getNameFromLoginType, LoginTypeGameCenter reads
     * nplogin_type_gamecenter_btn2 here; every other case uses the same string resource in both
     * methods.
     */
    public static String getLoginButtonDisplayText(int inputLoginType) {
        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(inputLoginType);

        String result = "";
        NXToyLocaleManager resourceManager = NXToyLocaleManager.getInstance();
        switch (nxToyLoginType) {

            case LoginTypeGuest:
                result = resourceManager.getString(R.string.nplogin_type_guest_btn);
                break;

            case LoginTypeNXCom:
            case LoginTypeNXNet:
                result = resourceManager.getString(R.string.nplogin_type_nexon_btn);
                break;

            case LoginTypeGoogle:
                result = resourceManager.getString(R.string.nplogin_type_gplus_btn);
                break;

            case LoginTypeEmail:
                result = resourceManager.getString(R.string.nplogin_type_email_btn);
                break;

            case LoginTypeGameCenter:
                result = resourceManager.getString(R.string.nplogin_type_gamecenter_btn2);
                break;

            case LoginTypeTwitter:
                result = resourceManager.getString(R.string.nplogin_type_twitter_btn);
                break;

            case LoginTypeFaceBook:
                result = resourceManager.getString(R.string.nplogin_type_facebook_btn);
                break;

            case LoginTypeVKontakte:
                result = resourceManager.getString(R.string.nplogin_type_vkontakte_btn);
                break;

            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                result = resourceManager.getString(R.string.nplogin_type_naver_btn);
                break;

            case LoginTypeDaumChannel:
                result = resourceManager.getString(R.string.nplogin_type_daum_btn);
                break;

            case LoginTypeKakao:
                result = resourceManager.getString(R.string.nplogin_type_kakao_btn);
                break;

            case LoginTypeMapleId:
                result = resourceManager.getString(R.string.nplogin_type_mapleid_btn);
                break;

            case LoginTypePlayPark:
                result = resourceManager.getString(R.string.nplogin_type_playpark_btn);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Returns the selector drawable used as the background of a standard login button, or -1 when
     * the type has none. createLoginButton treats -1 as "no button". LoginTypeKakao,
     * LoginTypeMapleId and LoginTypePlayPark have labels but no selector here, so they never get a
     * button in the standard list.
     */
    public static int getLoginSelectorResourceId(int inputLoginType) {
        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(inputLoginType);

        int result = -1;
        switch (nxToyLoginType) {
            case LoginTypeGuest:
                result = R.drawable.btn_guest_signin_selector;
                break;

            case LoginTypeGoogle:
                result = R.drawable.btn_google_signin_selector;
                break;

            case LoginTypeEmail:
                result = R.drawable.btn_email_signin_selector;
                break;

            case LoginTypeNXCom:
            case LoginTypeNXNet:
                result = R.drawable.btn_nexon_signin_selector;
                break;

            case LoginTypeTwitter:
                result = R.drawable.btn_twitter_signin_selector;
                break;

            case LoginTypeFaceBook:
                result = R.drawable.btn_facebook_signin_selector;
                break;

            case LoginTypeVKontakte:
                result = R.drawable.btn_vkontakte_signin_selector;
                break;

            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                result = R.drawable.btn_naver_signin_selector;
                break;

            case LoginTypeDaumChannel:
                result = R.drawable.btn_daum_signin_selector;
                break;

            case LoginTypeGameCenter:
                result = R.drawable.btn_gamecenter_signin_selector;
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Returns the account icon drawable, or -1 for types without a case. It covers the same types
     * as getLoginSelectorResourceId, with LoginTypeGameCenter mapped to
     * btn_account_playgame_white.
     */
    public static int loginIconType(int inputLoginType) {
        int result = -1;
        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(inputLoginType);

        switch (nxToyLoginType) {
            case LoginTypeGuest:
                result = R.drawable.btn_account_guest;
                break;

            case LoginTypeGoogle:
                result = R.drawable.btn_account_google;
                break;

            case LoginTypeEmail:
                result = R.drawable.btn_account_email;
                break;

            case LoginTypeNXCom:
            case LoginTypeNXNet:
                result = R.drawable.btn_account_nexon;
                break;

            case LoginTypeTwitter:
                result = R.drawable.btn_account_twitter;
                break;

            case LoginTypeFaceBook:
                result = R.drawable.btn_account_facebook;
                break;

            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                result = R.drawable.btn_account_naver;
                break;

            case LoginTypeDaumChannel:
                result = R.drawable.btn_account_daum;
                break;

            case LoginTypeGameCenter:
                result = R.drawable.btn_account_playgame_white;
                break;

            case LoginTypeVKontakte:
                result = R.drawable.btn_account_vkontakte;
                break;

            default:
                break;
        }

        return result;
    }
    /**
     * Returns the localized display name with the same groupings and empty-string default as
     * getLoginButtonDisplayText. The only case that differs is LoginTypeGameCenter, which reads
     * nplogin_type_gamecenter_btn here.
     */
    public static String getNameFromLoginType(int value) {
        String result = "";
        NXToyLocaleManager resourceManager = NXToyLocaleManager.getInstance();
        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(value);

        switch (nxToyLoginType) {
            case LoginTypeGuest:
                result = resourceManager.getString(R.string.nplogin_type_guest_btn);
                break;

            case LoginTypeNXCom:
            case LoginTypeNXNet:
                result = resourceManager.getString(R.string.nplogin_type_nexon_btn);
                break;

            case LoginTypeGoogle:
                result = resourceManager.getString(R.string.nplogin_type_gplus_btn);
                break;

            case LoginTypeEmail:
                result = resourceManager.getString(R.string.nplogin_type_email_btn);
                break;

            case LoginTypeGameCenter:
                result = resourceManager.getString(R.string.nplogin_type_gamecenter_btn);
                break;

            case LoginTypeTwitter:
                result = resourceManager.getString(R.string.nplogin_type_twitter_btn);
                break;

            case LoginTypeFaceBook:
                result = resourceManager.getString(R.string.nplogin_type_facebook_btn);
                break;

            case LoginTypeVKontakte:
                result = resourceManager.getString(R.string.nplogin_type_vkontakte_btn);
                break;

            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                result = resourceManager.getString(R.string.nplogin_type_naver_btn);
                break;

            case LoginTypeDaumChannel:
                result = resourceManager.getString(R.string.nplogin_type_daum_btn);
                break;

            case LoginTypeKakao:
                result = resourceManager.getString(R.string.nplogin_type_kakao_btn);
                break;

            case LoginTypeMapleId:
                result = resourceManager.getString(R.string.nplogin_type_mapleid_btn);
                break;

            case LoginTypePlayPark:
                result = resourceManager.getString(R.string.nplogin_type_playpark_btn);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Covers only LoginTypeGoogle, LoginTypeFaceBook and LoginTypeNaver; with no default branch,
     * every other type keeps -1. NXPLoginSelectView.setTPAMembershipList filters to these same
     * three types, so on that path createLoginButton never receives -1 from here.
     */
    public static int getTPALoginSelectorResourceId(int value) {
        int result = -1; // 지정 되지 않았을때는 -1 를 제공한다.
        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(value);

        switch (nxToyLoginType) {
            case LoginTypeGoogle:
                result = R.drawable.btn_google_login_tpa_selector;
                break;

            case LoginTypeFaceBook:
                result = R.drawable.btn_facebook_login_tpa_selector;
                break;

            case LoginTypeNaver:
                result = R.drawable.btn_naver_login_tpa_selector;
                break;
        }
        return result;
    }

    /**
     * Sorts membershipList in place by display priority. A null or one-element list is left
     * untouched. The Nexon.com table is used when the list contains NXCom or loginType equals the
     * NXCom value.
     */
    public static void sortDisplayPriority(final int loginType, List<Integer> membershipList) {
        ToyLog.d("setMembershipList :" + membershipList);

        if (membershipList == null) {
            ToyLog.d("membershipList is null");
            return;
        } else if (membershipList.size() < 2) {
            return;
        }

        // Computed once before sorting, so the chosen table cannot change while Collections.sort
        // is moving elements; every comparison in one call uses the same table.
        final boolean hasNXcomLoginType = membershipList.contains(NXToyLoginType.LoginTypeNXCom.getValue());
        Collections.sort(membershipList, new Comparator<Integer>() {
            @Override
            public int compare(Integer loginType1, Integer loginType2) {
                int result = 0;
                // Example: [LoginTypeGuest, LoginTypeEmail, LoginTypeNXCom, LoginTypeGoogle]
                // contains LoginTypeNXCom, so the keys are 9999, 5, 0, 2 and the result is NXCom,
                // Google, Email, Guest. If the list lacks NXCom and loginType is another type,
                // [Guest, Email, Google] gets keys 9999, 5, 0 and becomes Google, Email, Guest.
                if (hasNXcomLoginType || loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
                    // The subtraction cannot overflow because every key lies between 0 and 9999.
                    // Equal keys, such as two types that both fall to 100, compare as 0.
                    // Collections.sort is stable, so those keep their input order.
                    result = NPLoginUIUtil.getDisplayPriorityForNXcom(loginType1) - NPLoginUIUtil.getDisplayPriorityForNXcom(loginType2);
                } else { // 목록에 LoginTypeNXCom 이 없고, loginType 도 LoginTypeNXCom 이 아닐 때
                    result = NPLoginUIUtil.getDisplayPriority(loginType1) - NPLoginUIUtil.getDisplayPriority(loginType2);
                }

                return result;
            }
        });
    }

}
