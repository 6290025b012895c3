/*
 * Singleton that fetches banner lists from the account server, drops banners hidden for today, and
 * turns clicks and closes from the full-screen and closing banner dialogs into listener calls. The
 * "don't show today" state is stored per banner serial number as a yyyyMMdd date in common
 * preferences. setNotShowDateForBanner writes it and getBanners compares it with today. While a
 * listener field is null its events are dropped, but the closing dialog still closes.
 */
package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;

import java.util.Iterator;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.NXToyAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXToyBannerResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 계정 서버의 배너를 가져와 "오늘 보지 않기"로 가린 것을 빼고, 배너 화면과 종료 배너 화면의 클릭과 닫기를 처리한다.
 */
public class NXBannerManager {
    /**
     * clickType values of the closing banner that end the dialog; 0 and 1 are banner clicks.
     */
    private static final int CLOSING_EXIT = 2;
    private static final int CLOSING_BACK = 3;

    private static NXBannerManager instance;
    private NPBannerListener bannerListener;
    private NPEndingBannerListener endingBannerListener;

    public static synchronized NXBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBannerManager();
        }
        return instance;
    }

    public void setBannerListener(NPBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setEndingBannerListener(NPEndingBannerListener endingBannerListener) {
        this.endingBannerListener = endingBannerListener;
    }

    /**
     * path의 배너 목록. ignoreNotToday가 아니면 오늘 보지 않기로 한 배너는 뺀다.
     */
    public void getBanners(String path, Map<String, Object> params, final boolean ignoreNotToday, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyAccountRequest(path, params, NXToyBannerResult.class), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Today uses the same format as the stored hide date, so plain string equality
                // matches only a banner hidden on the current day. A banner hidden on an earlier
                // day shows again.
                String today = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
                if (!ignoreNotToday && result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // Banners are removed through the iterator on the result's own list, so the
                    // listener receives the trimmed result. On error, or with ignoreNotToday, the
                    // list passes on untouched.
                    Iterator<NXToyBanner> banners = ((NXToyBannerResult) result).result.banners.iterator();
                    while (banners.hasNext()) {
                        if (today.equals(NXToyCommonPreferenceController.getInstance().getNotShowDateForBanner(banners.next().sn))) {
                            banners.remove();
                        }
                    }
                }
                listener.onResult(result);
            }
        });
    }

    public void setNotShowDateForBanner(int sn, String date) {
        NXToyCommonPreferenceController.getInstance().setNotShowDateForBanner(sn, date);
    }

    /**
     * @param clickType 0 이미지, 1 버튼
     */
    public void clickBanner(Activity activity, NPFullBannerDialog dialog, NXToyBanner banner, int clickType) {
        // The dialog stays open; the listener gets a new result holding just this banner and
        // clickType.
        if (bannerListener != null) {
            bannerListener.onBannerClick(clicked(banner, clickType));
        }
    }

    public void dismissBannerDialog(Dialog dialog) {
        // The dialog is dismissed first, so it closes even with no listener, and onClose fires
        // only after it is gone.
        dialog.dismiss();
        if (bannerListener != null) {
            bannerListener.onClose();
        }
    }

    /**
     * @param clickType 0 이미지, 1 버튼, 2 게임 종료, 3 뒤로(닫기)
     */
    public void clickClosingBanner(Activity activity, NXPClosingBannerDialog dialog, NXToyBanner banner, int clickType) {
        // Exit and back close the dialog before the listener check, so it closes even with no
        // ending listener. Image and button clicks leave it open.
        if (clickType == CLOSING_EXIT || clickType == CLOSING_BACK) {
            dialog.dismiss();
        }
        if (endingBannerListener == null) {
            return;
        }
        if (clickType == CLOSING_EXIT) {
            endingBannerListener.onExit();
        } else if (clickType == CLOSING_BACK) {
            endingBannerListener.onCancel();
        } else {
            // Any other clickType, such as 0 or 1, is reported as a banner click.
            endingBannerListener.onBannerClick(clicked(banner, clickType));
        }
    }

    /**
     * Builds a fresh result holding exactly one banner. For example, a button press gives banners
     * = [banner] and clickType = 1.
     */
    private static NXToyBannerResult clicked(NXToyBanner banner, int clickType) {
        NXToyBannerResult result = new NXToyBannerResult();
        result.result.banners.add(banner);
        result.result.clickType = clickType;
        return result;
    }
}
