package laf.core.log;

import java.io.PrintStream;

/**
 * 프레임워크 로그 출력 스트림.
 * 
 * lafj는 일반 로그를, warn은 경고 로그를 받는다. 팩토리가 클래스 초기화 중에도 로그를 남기므로
 * 클래스가 로드될 때 바로 설정된다.
 */
public class LLog {
    /**
     * 프레임워크 일반 로그
     */
    public static PrintStream lafj = System.out;

    /**
     * 경고 로그
     */
    public static PrintStream warn = System.err;
}
