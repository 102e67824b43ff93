/*
 * Links the app's resources with every library's resources through aapt, then writes and compiles
 * library R classes and checks the app's R.java against the result. main copies each AAR's res/
 * (XML passed through patch), and reads its manifest package and R.txt. It appends one -S per
 * library after the app's own -S and runs aapt. It parses the produced R.txt into a "type/name" to
 * id map, which rClass combines with each package's R.txt lines to build Java source for compile.
 * The text from stampOf is written only after every step succeeds, so a rerun with unchanged
 * inputs returns early.
 */
import javax.tools.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step: links the app's res/ with every library's res/ through Debian's aapt, writes one
 * R class per library package (names from the library's R.txt, ids from the linked table) and
 * checks that the given R.java agrees with the linked table.
 *
 * usage: java tools/ResLink.java BASEDIR TARGETDIR
 * In:  BASEDIR/src/main/{AndroidManifest.xml,res}, TARGET/aar (main AARs), TARGET/aar-test (all AARs)
 * Out: TARGET/aapt/resources.ap_, TARGET/aapt/R.txt, library R classes in TARGET/classes and
 *      (test-only libraries) TARGET/test-classes.
 */
public class ResLink {
    /**
     * Passed to aapt with -I so that android: attributes and styles resolve against the framework
     * package.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path out = target.resolve("aapt"), libres = out.resolve("libres");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res");
        // Only file names of the main AARs; a library package whose AAR appears here gets its R
        // class in classes, otherwise in test-classes.
        Set<String> main = names(target.resolve("aar"));
        // aar-test holds every AAR, so all libraries are linked; list sorts them, which fixes both
        // the -S order and the stamp text.
        List<Path> aars = list(target.resolve("aar-test"), "*.aar");

        String stamp = stampOf(manifest, res, aars, base.resolve("src/main/assets/regras.js"), Paths.get(args[0], "src/main/java/com/welvoto/app/R.java"));
        Path stampFile = out.resolve("stamp");
        // A matching stamp is not enough: if androidx/core/R.class is gone from classes,
        // everything is relinked.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("classes/androidx/core/R.class"))) {
            System.out.println("ResLink: nothing changed");
            return;
        }
        // Clearing the whole folder keeps res copies of AARs that were since removed from reaching
        // aapt.
        deleteTree(out);
        Files.createDirectories(libres);

        // 1. Each AAR's res/ copied aside and patched for aapt 10; its package and R.txt kept.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-S", res.toString(), "-A", base.resolve("src/main/assets").toString()));
        // Sorted by package so R classes come out in a stable order; AARs sharing one package have
        // their R.txt lines concatenated.
        Map<String, List<String>> rtxtByPackage = new TreeMap<>();
        // Merged with logicalOr, so a package is main as soon as any one of its AARs is in the
        // main folder.
        Map<String, Boolean> packageIsMain = new HashMap<>();
        for (Path aar : aars) {
            // For example "foo.aar" gives the folder libres/foo.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = libres.resolve(name);
            String pkg = null;
            List<String> rtxt = List.of();
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
                    ZipEntry en = e.nextElement();
                    String n = en.getName();
                    if (en.isDirectory()) continue;
                    if (n.equals("AndroidManifest.xml")) {
                        // Takes the first package="..." attribute in the manifest text; with no
                        // match pkg stays null, the library's res is still linked but it gets no R
                        // class.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(z, en));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        // Blank lines are dropped; a trailing "\r" from CRLF files is removed
                        // later by trim in rClass.
                        rtxt = Arrays.stream(read(z, en).split("\n")).filter(l -> !l.isBlank()).collect(Collectors.toList());
                    } else if (n.startsWith("res/")) {
                        // n keeps its "res/" prefix, so files land under libres/NAME/res, the
                        // folder passed with -S below.
                        Path f = dir.resolve(n);
                        Files.createDirectories(f.getParent());
                        // Only XML is rewritten; other resources are copied byte for byte.
                        if (n.endsWith(".xml")) Files.writeString(f, patch(read(z, en)));
                        else try (InputStream in = z.getInputStream(en)) { Files.copy(in, f); }
                    }
                }
            }
            // An AAR without res/ entries adds no -S; library folders always follow the app's -S.
            if (Files.isDirectory(dir.resolve("res"))) { cmd.add("-S"); cmd.add(dir.resolve("res").toString()); }
            // Both a package and a non-empty R.txt are needed before a library is considered for
            // an R class.
            if (pkg != null && !rtxt.isEmpty()) {
                rtxtByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rtxt);
                packageIsMain.merge(pkg, main.contains(aar.getFileName().toString()), Boolean::logicalOr);
            }
        }
        // -J writes the app's R.java into r-app, and --output-text-symbols writes R.txt into out,
        // which step 3 reads.
        cmd.addAll(List.of("-F", out.resolve("resources.ap_").toString(), "-J", out.resolve("r-app").toString(),
                "--output-text-symbols", out.toString()));
        Files.createDirectories(out.resolve("r-app"));
        // Keeps the exact command line next to aapt.log.
        Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");

        // 2. aapt links everything: the first -S (the app) wins.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.resolve("aapt.log").toFile()).start();
        // aapt's stdout and stderr both go only to aapt.log, which is printed once aapt has
        // exited.
        int rc = p.waitFor();
        String log = Files.readString(out.resolve("aapt.log"));
        if (!log.isBlank()) System.out.print(log);
        // Failing here leaves no R classes written and the stamp unwritten, so the next run
        // retries.
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "), see " + out.resolve("aapt.log"));

        // 3. The linked table.
        Map<String, String> linked = new HashMap<>();           // "type/name" -> 0x...
        // Lines look like "int drawable icon 0x7f020000"; limit 4 keeps the value whole. All
        // styleable lines (int[] arrays, and int indexes) are left out because rClass rebuilds
        // them.
        for (String l : Files.readAllLines(out.resolve("R.txt"))) {
            String[] t = l.split(" ", 4);
            if (t.length == 4 && t[0].equals("int") && !t[1].equals("styleable")) linked.put(t[1] + "/" + t[2], t[3].trim());
        }

        // 4. One R class per library package.
        Map<Boolean, List<File>> sources = new HashMap<>();
        // Sum of fields over all packages, only for the summary line.
        int fields = 0;
        for (Map.Entry<String, List<String>> e : rtxtByPackage.entrySet()) {
            String pkg = e.getKey();
            StringBuilder java = new StringBuilder();
            int n = rClass(pkg, e.getValue(), linked, java);
            // A package none of whose R.txt entries survive gets no file and is not compiled.
            if (n == 0) continue;
            fields += n;
            // For example androidx.core is written to r-lib/androidx/core/R.java.
            Path f = out.resolve("r-lib").resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, java);
            // packageIsMain has an entry for every key of rtxtByPackage, since both are filled
            // together.
            sources.computeIfAbsent(packageIsMain.get(pkg), k -> new ArrayList<>()).add(f.toFile());
        }
        // Either group may be absent from the map, for example when no library is test-only;
        // compile then does nothing.
        compile(sources.get(true), target.resolve("classes"));
        compile(sources.get(false), target.resolve("test-classes"));
        System.out.println("ResLink: " + rtxtByPackage.size() + " library packages, " + fields + " fields");

        // 5. The given R.java must agree with the linked table.
        String given = Files.readString(base.resolve("src/main/java/com/welvoto/app/R.java"));
        // Captures a class name and the text up to the next line holding four spaces and a closing
        // brace.
        Matcher cls = Pattern.compile("class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(given);
        int equal = 0, undefined = 0;
        List<String> different = new ArrayList<>();
        while (cls.find()) {
            // Only int fields with hex literals are checked; decimal values and arrays are not
            // matched.
            Matcher f = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+);").matcher(cls.group(2));
            while (f.find()) {
                String key = cls.group(1) + "/" + f.group(1), id = linked.get(key);
                // Values are compared as numbers, so 0x7F010000 equals 0x7f010000.
                if (id == null) undefined++;
                else if (Long.decode(id).equals(Long.decode(f.group(2)))) equal++;
                else different.add(key + " given " + f.group(2) + " linked " + id);
            }
        }
        System.out.println("ResLink: R.java: " + equal + " ids equal, " + undefined + " not defined by these resources, " + different.size() + " different");
        // Thrown before the stamp is written, so the mismatch is reported again on the next run.
        if (!different.isEmpty()) throw new IllegalStateException("R.java differs from the linked table:\n  " + String.join("\n  ", different));
        Files.writeString(stampFile, stamp);
    }

    /** aapt 10 (API 29) rejects aapt2's `<id name=…/>` shorthand and API 31's android:lStar attribute. */
    static String patch(String xml) {
        // For example <id name="foo"/> becomes <item type="id" name="foo"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Removes the whole line, indentation and line break included.
        return xml.replaceAll("[ \\t]*<attr name=\"android:lStar\"\\s*/>\\r?\\n?", "");
    }

    /** Writes the R class of one library; field names from its R.txt, ids from the linked table. */
    static int rClass(String pkg, List<String> rtxt, Map<String, String> linked, StringBuilder java) {
        // Sorted so the nested classes are written in type name order.
        Map<String, List<String>> byType = new TreeMap<>();
        // Keeps the R.txt order of styleable arrays.
        Map<String, long[]> arrays = new LinkedHashMap<>();
        // Only the key "" is used; it maps each styleable index name to its index in the library's
        // array.
        Map<String, Map<String, Integer>> children = new HashMap<>();
        for (String l : rtxt) {
            String[] t = l.trim().split(" ", 4);
            if (t.length < 4) continue;
            if (t[0].equals("int[]")) {
                String body = t[3].replaceAll("[{}\\s]", "");
                // For example "{ 0x0101, 0x7f01 }" becomes [0x101, 0x7f01], and "{ }" becomes an
                // empty array.
                arrays.put(t[2], body.isEmpty() ? new long[0] : Arrays.stream(body.split(",")).mapToLong(Long::decode).toArray());
            } else if (t[1].equals("styleable")) {
                children.computeIfAbsent("", k -> new HashMap<>()).put(t[2], Integer.parseInt(t[3].trim()));
            } else {
                // Entries missing from the linked table are dropped without notice.
                String id = linked.get(t[1] + "/" + t[2]);
                if (id != null) byType.computeIfAbsent(t[1], k -> new ArrayList<>()).add("public static int " + t[2] + " = " + id + ";");
            }
        }
        // Styleables: the library gives framework attribute ids, the linked table the app's; sorted and re-indexed.
        Map<String, Integer> idx = children.getOrDefault("", Map.of());
        List<String> styleable = new ArrayList<>();
        for (Map.Entry<String, long[]> a : arrays.entrySet()) {
            String sname = a.getKey();
            long[] old = a.getValue();
            List<Object[]> kids = new ArrayList<>();          // {childName, id}
            for (Map.Entry<String, Integer> c : idx.entrySet()) {
                // A child is any index name "sname_x" whose index falls inside the library's array
                // for sname.
                if (!c.getKey().startsWith(sname + "_") || c.getValue() >= old.length) continue;
                String attr = c.getKey().substring(sname.length() + 1);
                if (arrays.containsKey(c.getKey()) || old.length == 0) continue;
                long id;
                // android_ children keep the id found in the library's array at their old index;
                // other children take the app's linked attr id and are dropped if it has none.
                if (attr.startsWith("android_")) id = old[c.getValue()];
                else {
                    String l = linked.get("attr/" + attr);
                    if (l == null) continue;
                    id = Long.decode(l);
                }
                kids.add(new Object[]{c.getKey(), id});
            }
            // A child whose prefix belongs to a longer styleable name is that one's.
            kids.removeIf(k -> arrays.keySet().stream().anyMatch(o -> o.length() > sname.length() && o.startsWith(sname + "_") && ((String) k[0]).startsWith(o + "_")));
            // Children are ordered by id and renumbered by position: ids 0x7f010005 and 0x01010001
            // give {0x01010001, 0x7f010005} with indexes 1 and 0.
            kids.sort(Comparator.comparingLong(k -> (Long) k[1]));
            styleable.add("public static int[] " + sname + " = {" + kids.stream().map(k -> String.format("0x%08x", (Long) k[1])).collect(Collectors.joining(", ")) + "};");
            for (int i = 0; i < kids.size(); i++) styleable.add("public static int " + kids.get(i)[0] + " = " + i + ";");
        }
        if (!styleable.isEmpty()) byType.put("styleable", styleable);
        int n = 0;
        // Fields are written as public static but not final.
        java.append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        for (Map.Entry<String, List<String>> t : byType.entrySet()) {
            java.append("    public static final class ").append(t.getKey()).append(" {\n        private ").append(t.getKey()).append("() {}\n");
            for (String f : t.getValue()) { java.append("        ").append(f).append('\n'); n++; }
            java.append("    }\n");
        }
        java.append("}\n");
        // n counts every field written, styleable arrays and indexes included.
        return n;
    }

    static void compile(List<File> files, Path into) throws IOException {
        // A missing group arrives as null from the sources map.
        if (files == null || files.isEmpty()) return;
        Files.createDirectories(into);
        JavaCompiler c = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = c.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            List<String> opts = List.of("-d", into.toString(), "-nowarn", "--release", "17");
            if (!c.getTask(null, fm, null, opts, null, fm.getJavaFileObjectsFromFiles(files)).call())
                throw new IllegalStateException("library R classes did not compile");
        }
    }

    /**
     * One line per existing file, "path size mtime"; a file that appears or disappears changes the
     * text. Res files are walked in sorted order, and the tool's own source is found relative to
     * the working folder.
     */
    static String stampOf(Path manifest, Path res, List<Path> aars, Path regras, Path rjava) throws IOException {
        StringBuilder s = new StringBuilder();
        List<Path> all = new ArrayList<>(List.of(manifest, regras, rjava, Paths.get("tools/ResLink.java")));
        all.addAll(aars);
        if (Files.isDirectory(res)) try (Stream<Path> w = Files.walk(res)) { w.filter(Files::isRegularFile).sorted().forEach(all::add); }
        for (Path f : all) if (Files.exists(f)) s.append(f).append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
        return s.toString();
    }

    /**
     * Decodes the whole entry as UTF-8.
     */
    static String read(ZipFile z, ZipEntry e) throws IOException {
        try (InputStream in = z.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static Set<String> names(Path dir) throws IOException {
        return list(dir, "*.aar").stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }

    static List<Path> list(Path dir, String glob) throws IOException {
        List<Path> r = new ArrayList<>();
        // A missing folder gives an empty list rather than an error.
        if (Files.isDirectory(dir)) try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, glob)) { s.forEach(r::add); }
        Collections.sort(r);
        return r;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order puts each child before its parent, so each directory is already empty when
        // deleted.
        try (Stream<Path> w = Files.walk(p)) { for (Path f : w.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
    }
}
