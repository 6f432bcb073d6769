package host;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the Android host's dex file on Robolectric, where the app has no dex: entries()
 * lists the classes the app was built with, the .class files of the class path's folders.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() {
        List<String> classNames = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.map(file -> root.relativize(file).toString())
                        .filter(name -> name.endsWith(".class"))
                        .forEach(name -> classNames.add(name.substring(0, name.length() - 6).replace(File.separatorChar, '.')));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return Collections.enumeration(classNames);
    }
}
