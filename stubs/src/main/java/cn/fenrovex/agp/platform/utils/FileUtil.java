// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads text resources and files (UTF-8).
 */
public class FileUtil {

    /**
     * The text of a classpath resource, or null when it is missing or unreadable.
     */
    public static String readFromResource(String name) {
        try {
            return readFromResource(FileUtil.class, name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of a classpath resource (from the root of anchor's class loader), or null when it is
     * missing.
     */
    public static String readFromResource(Class<?> anchor, String name) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String path = name.startsWith("/") ? name.substring(1) : name;
        URL url = loader == null ? null : loader.getResource(path);
        if (url == null) {
            url = anchor.getClassLoader().getResource(path);
        }
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Resolves the parts one after another against the application base directory (the working
     * directory); an absolute part restarts the path.
     */
    public static String combine(String... parts) {
        Path path = Paths.get(System.getProperty("user.dir"));
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                path = path.resolve(part);
            }
        }
        return path.normalize().toString();
    }

    public static String readTextFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
