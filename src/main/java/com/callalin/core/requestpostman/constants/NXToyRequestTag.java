/*
 * Fixed int for each request kind. 1001–1006 and 1101–1112 form two groups, and this enum has no
 * lookup from an int back to its constant.
 */
package com.callalin.core.requestpostman.constants;

/**
 * 결과가 어떤 요청에서 왔는지 알려주는 태그. NXToyResult.requestTag에 값이 담긴다.
 */
public enum NXToyRequestTag {
    CloseWeb(1001),
    ShowOfferwall(1002),
    GetNexonSN(1003),
    ShowCustomWeb(1004),
    GoUrlCustomWeb(1005),
    CloseCustomWeb(1006),
    ConnectGamePlatform(1101),
    DisconnectGamePlatform(1102),
    LogoutGamePlatform(1103),
    GameServiceScreen(1104),
    GetPlayerStats(1105),
    IncrementAchievementImmediate(1106),
    SetStepsAchievementImmediate(1107),
    UnlockAchievementImmediate(1108),
    LoadAchievementData(1109),
    LoadCurrentPlayerScore(1110),
    SubmitScoreImmediate(1111),
    ScreenCapture(1112);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
