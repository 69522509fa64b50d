/*
 * Supports saving and cleanup: checkBeforeSave rejects an existing path and creates missing parent
 * directories; tryDeleteFile removes a file and prints the outcome.
 */
package util;

import java.io.File;

public class FileUtil {
    public static void checkBeforeSave(String filename) throws Exception {
        File file = new File(filename);
        if (file.exists()) {
            throw new Exception("File " + filename + " already exists!");
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static void tryDeleteFile(String tmpFilename) {
        File fileToDelete = new File(tmpFilename);
        fileToDelete.delete();
        // Success is judged by existence afterwards, so a path that never existed also prints as
        // deleted.
        if (!fileToDelete.exists()) {
            System.out.println("File deleted: " + tmpFilename);
        } else {
            System.out.println("! File is not deleted: " + tmpFilename);
        }
    }
}
