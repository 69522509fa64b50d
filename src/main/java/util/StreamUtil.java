package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class StreamUtil {
    /**
     * Copies everything from the input stream to the print stream until the input ends.
     */
    public static void redirectStream(InputStream inputStream, PrintStream printStream) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            printStream.write(buffer, 0, read);
            printStream.flush();
        }
    }
}
