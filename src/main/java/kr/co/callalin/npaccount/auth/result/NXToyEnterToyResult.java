/*
 * Most string fields default to empty and both API versions to 1; useMemberships has no
 * initializer and stays null unless the reply sets it.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * 서비스 시작(enterToy)에 서버가 알려주는 서비스 설정.
 */
public class NXToyEnterToyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String serviceTitle = "";
        public String customerService = "";
        public String endingBanner = "";
        public String offerwall = "";
        public List<Integer> useMemberships;
        public int termsApiVer = 1;
        public int policyApiVer = 1;
        public boolean isTermsOfAgree;
        public String loginUIType = "";
        public boolean useTPA;
        public String basePlate = "";
        public String serviceClientId = "";
    }
}
