package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;

/**
 * 버전을 비교할 때 사용하는 클래스.
 */
public class Version implements Comparable<Version> {

    private String mVersion;

    /**
     * 복수개의 버전을 비교하기 위한 클래스.
     *
     * @param version 버전 정보
     */
    public Version(final String version) {
        if (version == null) {
            throw new IllegalArgumentException("VersionUtil can not be null");
        }
        // Only dot-separated runs of digits pass, so "1.2.10" is accepted while "", "1.", ".1" and
        // "1.a" throw here rather than later in compareTo.
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }
        mVersion = version;
    }

    /**
     * 설정된 버전 정보를 얻는다.
     *
     * @return 버전 정보
     */
    public String get() {
        return mVersion;
    }

    @Override
    public int compareTo(@NonNull Version that) {
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for(int i = 0; i < length; i++) {
            // A missing part counts as 0, so "1.2" and "1.2.0" compare equal; parts compare as
            // numbers, so "1.10" is greater than "1.9".
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            // Integer.parseInt throws NumberFormatException for a part past Integer.MAX_VALUE,
            // although the format check above lets any digit count through.
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if(thisPart < thatPart)
                return -1;

            if(thisPart > thatPart)
                return 1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;

        if (that == null)
            return false;

        if (this.getClass() != that.getClass())
            return false;

        // Equality follows compareTo, so "1.0" equals "1"; hashCode is not overridden, so equal
        // versions may hash differently in hash-based collections.
        return this.compareTo((Version) that) == 0;
    }

    /**
     * 두 버전이 같은지 비교.
     *
     * @param compareVersion 비교할 버전
     * @return 두 버전이 같은 경우 true
     */
    public boolean equalTo(final String compareVersion) {
        // The argument goes through the constructor, so a null or badly formatted string throws
        // IllegalArgumentException instead of returning false.
        return equals(new Version(compareVersion));
    }

    /**
     * 기존 버전이 compareVersion 보다 큰지 비교.
     *
     * @param compareVersion 비교할 버전
     * @return 기존 버전이 compareVersion 보다 크면 true
     */
    public boolean greaterThan(final String compareVersion) {
        return compareTo(new Version(compareVersion)) > 0;
    }

    /**
     * 기존 버전이 compareVersion 보다 크거나 같은지 비교.
     *
     * @param compareVersion 비교할 버전
     * @return 기존 버전이 compareVersion 보다 크거나 같으면 true
     */
    public boolean greaterThanOrEqualTo(final String compareVersion) {
        return compareTo(new Version(compareVersion)) >= 0;
    }

    /**
     * 기존 버전이 compareVersion 보다 작은지 비교.
     *
     * @param compareVersion 비교할 버전
     * @return 기존 버전이 compareVersion 보다 작으면 true
     */
    public boolean lessThan(final String compareVersion) {
        return compareTo(new Version(compareVersion)) < 0;
    }

    /**
     * 기존 버전이 compareVersion 보다 작거나 같은지 비교.
     *
     * @param compareVersion 비교할 버전
     * @return 기존 버전이 compareVersion 보다 작거나 같으면 true
     */
    public boolean lessThanOrEqualTo(final String compareVersion) {
        return compareTo(new Version(compareVersion)) <= 0;
    }
}
