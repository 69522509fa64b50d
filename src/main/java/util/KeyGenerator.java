package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class KeyGenerator {
    private static final String SDF_PATTERN = "yyyyMMddHHmmss";
    private static Random random = new Random();

    /**
     * Not unique key: a timestamp followed by random hex digits.
     *
     * @return not unique key.
     */
    public static String generateKey() {
        // A new instance per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(SDF_PATTERN);
        StringBuilder sb = new StringBuilder();
        // Hex parts drop leading zeros, so key length varies.
        sb.append(sdf.format(new Date())).append('_').append(Long.toHexString(random.nextLong()).toUpperCase())
                .append(Long.toHexString(random.nextLong()).toUpperCase());
        return sb.toString();
    }
}
