package com.callalin.core.requestpostman.constants;

/**
 * 요청/응답 바디 암호화 방식.
 */
public enum NXToyCryptoType {
    NONE
}
