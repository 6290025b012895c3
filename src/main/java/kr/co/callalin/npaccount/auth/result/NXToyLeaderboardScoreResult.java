package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLeaderboardScoreResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    /**
     * 기간(timeSpan)과 범위(collection) 안의 플레이어 최고 점수. 점수가 없으면 rank가 0이다.
     */
    public static class ResultSet {
        public String leaderboardId;
        public int timeSpan;
        public int collection;
        public long rawScore;
        public long rank;
    }
}
