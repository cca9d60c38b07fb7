package com.pridalio.android.gamebase.base;

/**
 * ZoneType 정의
 */
public final class ZoneType {

    public static final String REAL = "real";
    public static final String ALPHA = "alpha";
    public static final String BETA = "beta";

    /**
     * Validity depends on Utility.containsStringInClass reading this class by name, so the
     * constants here define the accepted zone types.
     */
    public static boolean isValid(String zoneType) {
        return Utility.containsStringInClass(ZoneType.class.getName(), zoneType);
    }

    /**
     * 입력된 값이 알파 존 인지 비교한다.
     *
     * @param zoneType 체크할 ZoneType 문자열
     * @return 입력된 값이 알파 존 일 경우 true, 아닐 경우 false 반환
     */
    public static boolean isAlpha(String zoneType) {
        // Matching ignores case, so "ALPHA" also counts; a null zoneType throws
        // NullPointerException.
        return zoneType.equalsIgnoreCase(ALPHA);
    }

    /**
     * 입력된 값이 베타 존 인지 비교한다.
     *
     * @param zoneType 체크할 ZoneType 문자열
     * @return 입력된 값이 베타 존 일 경우 true, 아닐 경우 false 반환
     */
    public static boolean isBeta(String zoneType) {
        return zoneType.equalsIgnoreCase(BETA);
    }

    /**
     * 입력된 값이 리얼 존 인지 비교한다.
     *
     * @param zoneType 체크할 ZoneType 문자열
     * @return 입력된 값이 리얼 존 일 경우 true, 아닐 경우 false 반환
     */
    public static boolean isReal(String zoneType) {
        return zoneType.equalsIgnoreCase(REAL);
    }

}
