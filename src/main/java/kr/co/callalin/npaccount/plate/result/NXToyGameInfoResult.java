/*
 * Game rating result with one ResultSet holding the title, rating, content descriptors, company
 * name and registration number.
 */
package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 게임물 등급 정보. grbRating은 0 전체, 12, 15, 18, 99 시험용이다.
 */
public class NXToyGameInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String title;
        public int grbRating;
        /**
         * Starts as an empty list rather than null.
         */
        public List<String> grbField = new ArrayList<>();
        public String company;
        public String companyNo;
    }
}
