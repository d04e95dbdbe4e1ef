package files;

import java.io.File;

public final class FileUtils {
    /** Downloaded update APKs are kept in the cache's updates folder. */
    public static File getUpdatesDir(File cacheDir) {
        return new File(cacheDir, "updates");
    }
}
