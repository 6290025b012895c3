/*
 * Holds a list of achievements, each with its ID, step progress and unlocked flag; the list starts
 * empty rather than null.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

public class NXToyAchievementsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<Achievement> achievements = new ArrayList<>();
    }

    public static class Achievement {
        public String achievementId;
        public int currentSteps;
        public boolean unlocked;
    }
}
