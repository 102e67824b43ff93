import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step: Maven puts no AAR on a class path. For every AAR in a folder this unpacks
 * classes.jar and libs/*.jar into a class folder, which kotlinc, javac and surefire all see.
 *
 * usage: java tools/AarPrep.java AAR_DIR CLASSES_DIR [SKIP_DIR]
 * An AAR that is also in SKIP_DIR (the main AARs, when unpacking the test ones) is left out.
 */
public class AarPrep {
    public static void main(String[] args) throws IOException {
        Path aars = Paths.get(args[0]), out = Paths.get(args[1]);
        Set<String> skip = new HashSet<>();
        if (args.length > 2 && Files.isDirectory(Paths.get(args[2])))
            try (DirectoryStream<Path> s = Files.newDirectoryStream(Paths.get(args[2]), "*.aar")) {
                for (Path p : s) skip.add(p.getFileName().toString());
            }
        Files.createDirectories(out);
        int n = 0;
        try (DirectoryStream<Path> s = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : s) {
                if (skip.contains(aar.getFileName().toString())) continue;
                Path stamp = out.resolve(".aar-" + aar.getFileName());
                if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
                try (ZipFile z = new ZipFile(aar.toFile())) {
                    for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
                        ZipEntry en = e.nextElement();
                        String name = en.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar")))
                            try (InputStream in = z.getInputStream(en)) { unjar(in, out); }
                    }
                }
                Files.write(stamp, new byte[0]);
                n++;
            }
        }
        System.out.println("AarPrep: " + n + " AAR(s) unpacked into " + out);
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry en; (en = z.getNextEntry()) != null; ) {
            String name = en.getName();
            if (en.isDirectory() || name.startsWith("META-INF/") && !name.endsWith(".kotlin_module") && !name.startsWith("META-INF/services/")) continue;
            Path f = out.resolve(name).normalize();
            if (!f.startsWith(out)) continue;
            Files.createDirectories(f.getParent());
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
