/*
 * Build step: Maven resolves the AAR dependencies but puts none on a class path, so this copies
 * the classes of each AAR in the folder of the first argument (its classes.jar and libs/*.jar)
 * into the main classes folder, or, for androidx.test's AARs that Robolectric brings, into the
 * test classes folder.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnpackAars {
    public static void main(String[] args) throws Exception {
        try (var aars = Files.list(Path.of(args[0]))) {
            for (Path aar : (Iterable<Path>) aars::iterator) {
                Path dest = Path.of(aar.getFileName().toString().startsWith("androidx.test.") ? args[2] : args[1]);
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry jar : Collections.list(zip.entries())) {
                        if (jar.getName().equals("classes.jar") || jar.getName().matches("libs/[^/]+\\.jar")) {
                            unpack(zip.getInputStream(jar), dest);
                        }
                    }
                }
            }
        }
    }

    private static void unpack(InputStream jar, Path dest) throws Exception {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                Path file = dest.resolve(entry.getName());
                Files.createDirectories(file.getParent());
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
