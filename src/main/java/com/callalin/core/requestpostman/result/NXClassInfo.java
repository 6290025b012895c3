package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

/**
 * public 필드를 JSON으로 보여주는 모델의 기반 클래스.
 */
public class NXClassInfo {
    public NXClassInfo() { }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
