package com.callalin.core.requestpostman.constants;

/**
 * 로그인 방식. 값은 세션(NXToySession.type)과 서버 통신에 쓰인다.
 */
public enum NXToyLoginType {
    LoginTypeDefault(0),
    LoginTypeNXCom(1),
    LoginTypeFaceBook(2),
    LoginTypeTwitter(3),
    LoginTypeGoogle(4),
    LoginTypeEmail(5),
    LoginTypeDaumChannel(6),
    LoginTypeNaverChannel(7),
    LoginTypeGameCenter(8),
    LoginTypeNXNet(9),
    LoginTypeNaver(10),
    LoginTypeVKontakte(11),
    LoginTypeKakao(12),
    LoginTypeMapleId(13),
    LoginTypePlayPark(14),
    LoginTypeGuest(999);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 알 수 없는 값은 {@link #LoginTypeDefault}가 된다.
     */
    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int value) {
        for (NXToyLoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return LoginTypeDefault;
    }

    /**
     * 실제 로그인 방식이면 true. LoginTypeDefault와 알 수 없는 값은 false.
     */
    public static boolean isValidLoginType(int value) {
        return convertIntLoginTypeToEnumLoginType(value) != LoginTypeDefault;
    }
}
