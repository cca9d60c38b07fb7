package com.pridalio.android.gamebase.base;

/**
 * 클래스에 관련한 헬퍼 클래스
 */
public class ClassUtil {

    /**
     * 주어진 {@link String} 값의 {@link Class} 객체 인스턴스를 반환한다.
     *
     * <p>{@link Class#forName(String)} 참조.</p>
     *
     * @param className {@link Class}의 이름
     * @return 주어진 {@link String} 값의 {@link Class} 인스턴스
     * @throws ClassNotFoundException 클래스를 찾을 수 없을 경우 던진다.
     */
    public static Class<?> getClassForName(String className) throws ClassNotFoundException {
        // Class.forName also initializes the class, so its static initializers run on first
        // lookup.
        return Class.forName(className);
    }

    /**
     * 명시한 클래스 명으로 클래스 실체(instance)를 생성한다.
     *
     * @param className  클래스 명
     * @param <T>        클래스 타입
     * @return 클래스 실체 (handle)
     * @throws ClassNotFoundException 클래스가 존재하지 않을 경우 예외 발생
     * @throws InstantiationException 클래스 생성을 실패할 경우 예외 발생
     * @throws IllegalAccessException 클래스의 접근 권한이 올바르지 않은 경우 예외 발생
     */
    public static <T> T newInstanceForName(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class clazz = getClassForName(className);
        // Needs an accessible no-argument constructor. The cast is unchecked, so a wrong T fails
        // with ClassCastException at the caller's assignment, not here.
        return (T) clazz.newInstance();
    }

}
