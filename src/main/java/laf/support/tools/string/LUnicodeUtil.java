package laf.support.tools.string;

/**
 * ASCII가 아닌 문자(한글 등)를 다루는 유틸리티. LMultiData.toString의 표 출력에 쓰인다.
 */
public class LUnicodeUtil {

    /**
     * ASCII가 아닌 문자인지 확인한다.
     */
    public static boolean isUnicode(char c) {
        return c > 0x7F;
    }

    /**
     * 문자열 안의 ASCII가 아닌 문자 수를 센다.
     */
    public static int countUnicode(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (isUnicode(str.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * 문자열을 기본 문자셋의 바이트로 width 바이트씩 줄을 나눌 때, ASCII가 아닌 문자 각각이 놓이는 줄
     * 번호(1부터)를 차례로 담은 배열을 만든다.
     */
    public static int[] getUnicodeLineArray(String str, int width) {
        int[] lines = new int[countUnicode(str)];
        int bytePosition = 0;
        int index = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isUnicode(c)) {
                lines[index++] = bytePosition / width + 1;
            }
            bytePosition += String.valueOf(c).getBytes().length;
        }
        return lines;
    }
}
