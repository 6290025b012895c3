package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;

/**
 * 배너 목록(배너, 종료 배너, 오늘의 팝업, 프로모션). 클릭이면 clickType(0 이미지, 1 버튼)과 그 배너 하나다.
 */
public class NXToyBannerResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<NXToyBanner> banners = new ArrayList<>();
        public int clickType = -1;
    }
}
