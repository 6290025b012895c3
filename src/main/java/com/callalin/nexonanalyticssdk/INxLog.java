package com.callalin.nexonanalyticssdk;

import java.util.Map;

/**
 * 게임이 보내는 로그 하나: 타입 이름과 본문.
 */
public interface INxLog {
    String getTypeName();

    Map getNxLogBody();
}
