/*
 * Converts memory sizes like "2G" to bytes: a trailing K, M or G scales the number by a power of
 * 1024; anything else parses as a plain long.
 */
package util;

public class NumberUtil {
    public static long parseLongInMemoryStyle(String s) {
        if (s == null || s.length() < 1) {
            throw new RuntimeException("Nothing to parse (null or empty string)");
        }
        s = s.toUpperCase();
        char c = s.charAt(s.length() - 1);
        char[] chars = {'K', 'M', 'G'};
        long answer = 1;
        for (int i = 0; i < chars.length; i++) {
            if (c == chars[i]) {
                // 'M' at index 1 gives 1024^2 = 1048576, so "2M" yields 2097152.
                answer = (int) Math.pow(1024, i + 1);
            }
        }
        if (answer != 1) {
            answer *= Long.parseLong(s.substring(0, s.length() - 1));
        } else {
            answer = Long.parseLong(s);
        }
        return answer;
    }
}
