/*
 * Build step run by the pom (exec-maven-plugin) with the JDK's single-file launcher. Android's own
 * build tools are not used here; this does their part for a Maven build:
 *   main: unpacks the classes of the AAR libraries onto the class path, copies their resources
 *         (rewritten where Debian's aapt 10 rejects newer syntax), runs aapt on the app's and the
 *         libraries' resources, writes an R class for each library package, keeps the ids of the
 *         four R.java files of src/main/java through a public.xml, remaps kotlin-android-extensions
 *         for the plain kotlin-compiler, and copies the app's sources minus the pom's exclude list.
 *   test: unpacks the classes of the test-only AARs and writes Robolectric's test_config.properties.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import org.jetbrains.org.objectweb.asm.ClassReader;
import org.jetbrains.org.objectweb.asm.ClassWriter;
import org.jetbrains.org.objectweb.asm.commons.ClassRemapper;
import org.jetbrains.org.objectweb.asm.commons.Remapper;

/**
 * Both steps exchange data only through files under the target directory: main reads aar-main.txt
 * and writes the unpacked classes, aar-res, gen-res, the generated R sources, resources.ap_, R.txt
 * and app-src. The test step records the path of resources.ap_, which exists only after main has
 * run.
 */
public class AndroidBuild {
    /**
     * Package of the app itself. aapt writes its R class directly, so no library R is generated
     * for it, and the test step hands it to Robolectric as the custom package.
     */
    static final String APP_PACKAGE = "com.MibeNex.app";

    /**
     * args[0] picks the step, args[1] is the project base and args[2] the target directory. Any
     * first argument other than "test" runs the main step, which also reads args[3] (the framework
     * resources passed to aapt with -I), args[4] (the source mode) and an optional args[5] of
     * exclude globs.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[1]);
        Path target = Paths.get(args[2]);
        if (args[0].equals("test")) {
            test(base, target);
        } else {
            mainStep(base, target, Paths.get(args[3]), args[4], args.length > 5 ? args[5] : "");
        }
    }

    /**
     * The file holds AAR paths joined by the platform path separator: for example, "a.aar:b.aar"
     * on Unix gives [a.aar, b.aar]. A missing file, or one holding only whitespace, gives an empty
     * list.
     */
    static List<Path> aars(Path listFile) throws IOException {
        if (!Files.exists(listFile)) return List.of();
        String text = Files.readString(listFile).trim();
        if (text.isEmpty()) return List.of();
        return Arrays.stream(text.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    /**
     * The order of these steps matters. Unpacking yields the library res dirs and packages, those
     * dirs give the style names public.xml needs, public.xml fills pinned and gen-res for aapt,
     * and aapt's R.txt supplies the ids every library R is written with.
     */
    static void mainStep(Path base, Path target, Path frameworkRes, String sources, String excludes) throws Exception {
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        Path aarRes = target.resolve("aar-res");
        // Cleared so that files left from an earlier run cannot stay in a library's res dir and be
        // passed to aapt.
        deleteTree(aarRes);
        // Maps each library package to its own R.txt, in AAR order; if two AARs declare the same
        // package, the later R.txt wins.
        Map<String, Path> libRTxt = new LinkedHashMap<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : aars(target.resolve("aar-main.txt"))) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            String pkg = unpackAar(aar, classes, aarRes.resolve(name), resDirs);
            Path rtxt = aarRes.resolve(name).resolve("R.txt");
            if (pkg != null && Files.exists(rtxt)) libRTxt.put(pkg, rtxt);
        }
        // writePublicXml fills this with the package of each R.java under src/main/java; those
        // packages keep their hand-kept R and are skipped below.
        Set<String> pinned = new HashSet<>();
        Path genRes = target.resolve("gen-res");
        writePublicXml(base.resolve("src/main/java"), genRes, pinned, styleNames(resDirs));

        Path rOut = target.resolve("generated-sources/r");
        deleteTree(rOut);
        Files.createDirectories(rOut);
        // -m writes R.java into package dirs under -J, and --auto-add-overlay lets the later -S
        // dirs add new resources instead of only overriding existing ones. aapt gives the first -S
        // dir precedence, so the app's res wins over gen-res and the libraries.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--min-sdk-version", "21", "--target-sdk-version", "29",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes.toString()));
        cmd.addAll(List.of("-S", base.resolve("src/main/res").toString(), "-S", genRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        cmd.addAll(List.of("-F", target.resolve("resources.ap_").toString(), "-J", rOut.toString(),
                "--output-text-symbols", target.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's messages in the build log; a non-zero exit stops the build before
        // any R class is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> finalIds = readRTxt(target.resolve("R.txt"));
        for (Map.Entry<String, Path> e : libRTxt.entrySet()) {
            // An R class here would duplicate one that already exists: aapt writes the app
            // package's R, and pinned packages have their own R.java.
            if (e.getKey().equals(APP_PACKAGE) || pinned.contains(e.getKey())) continue;
            writeLibraryR(e.getKey(), e.getValue(), finalIds, rOut);
        }
        remapKotlinAndroidExtensions(target.resolve("kotlin-tools"));
        copySources(base.resolve("src/main/java"), target.resolve("app-src"), sources, excludes);
    }

    /** Unpacks classes.jar and libs/*.jar into classes; copies res/ (rewritten) and R.txt. Returns the package. */
    static String unpackAar(Path aar, Path classes, Path out, List<Path> resDirs) throws IOException {
        String pkg = null;
        boolean hasRes = false;
        Files.createDirectories(out);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and every jar under libs/ are unpacked into the same classes dir, so
                // a later entry overwrites a class file of the same path.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unzip(in, classes); }
                } else if (n.equals("AndroidManifest.xml")) {
                    String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    // Takes the first package attribute found anywhere in the manifest text; a
                    // manifest without one leaves the result null.
                    Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                    if (mm.find()) pkg = mm.group(1);
                } else if (n.equals("R.txt")) {
                    Files.copy(zip.getInputStream(e), out.resolve("R.txt"), StandardCopyOption.REPLACE_EXISTING);
                } else if (n.startsWith("res/")) {
                    Path dest = out.resolve(n);
                    Files.createDirectories(dest.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (n.endsWith(".xml")) data = rewriteRes(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(dest, data);
                    hasRes = true;
                }
            }
        }
        if (hasRes) resDirs.add(out.resolve("res"));
        return pkg;
    }

    /** Newer-tool constructs that aapt 10 rejects, written the old way. */
    static String rewriteRes(String name, String xml) {
        if (name.startsWith("res/values")) {
            // For example, <id name="anchor"/> becomes <item type="id" name="anchor"/>.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            Matcher m = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                // Inside a declare-styleable, a self-closing attr naming an android: attribute
                // keeps only its name. For example, <attr name="android:textColor"
                // format="color"/> becomes <attr name="android:textColor"/>.
                String block = m.group().replaceAll("<attr [^>]*?name=\"(android:[^\"]+)\"[^>]*?/>", "<attr name=\"$1\"/>");
                // quoteReplacement stops a $ or backslash in the block from being read as a group
                // reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(block));
            }
            m.appendTail(sb);
            return sb.toString();
        }
        // Outside values dirs, a reference such as "@id/title" becomes "@+id/title", so the id is
        // declared wherever it is used.
        return xml.replace("\"@id/", "\"@+id/");
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // Because && binds tighter than ||, this skips directories and META-INF entries ending
            // in .SF; every other entry is written under dest.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
            Path out = dest.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Files.copy reads only to the end of the current entry, so each pass writes one file;
            // the caller closes the underlying stream.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** public.xml giving the resources of the given R.java files their written ids (attrs are left out: aapt 10 cannot pin them). */
    /** R field name (dots as underscores) -> style name, from the libraries' values. */
    static Map<String, String> styleNames(List<Path> resDirs) throws IOException {
        Map<String, String> names = new HashMap<>();
        Pattern style = Pattern.compile("<style name=\"([^\"]+)\"");
        for (Path res : resDirs) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                    Matcher m = style.matcher(Files.readString(f));
                    while (m.find()) names.put(m.group(1).replace('.', '_'), m.group(1));
                }
            }
        }
        return names;
    }

    /**
     * Reads each R.java under src in sorted path order, line by line. A class line sets the
     * current resource type, and each hex int constant below it becomes a public entry with that
     * id. attr and styleable are skipped, and int[] fields never match the field pattern.
     */
    static void writePublicXml(Path src, Path genRes, Set<String> pinned, Map<String, String> styles) throws IOException {
        deleteTree(genRes);
        Path values = genRes.resolve("values");
        Files.createDirectories(values);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Set<String> seen = new HashSet<>();
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(src)) {
            rFiles = s.filter(f -> f.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList());
        }
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]+);");
        for (Path r : rFiles) {
            String text = Files.readString(r);
            Matcher pm = Pattern.compile("package ([\\w.]+);").matcher(text);
            // Only the first package statement counts; a file without one adds nothing to pinned,
            // but its ids are still written.
            if (pm.find()) pinned.add(pm.group(1));
            String type = null;
            for (String line : text.split("\n")) {
                Matcher c = cls.matcher(line);
                // Because of continue, a field on the same line as its class declaration is not
                // read.
                if (c.find()) { type = c.group(1); continue; }
                Matcher f = field.matcher(line);
                if (f.find() && type != null && !type.equals("attr") && !type.equals("styleable")
                        && seen.add(type + "/" + f.group(1))) {
                    // Style fields are mapped back to the dotted name aapt expects when some
                    // library declares that style; otherwise the field name is used as is.
                    String name = type.equals("style") ? styles.getOrDefault(f.group(1), f.group(1)) : f.group(1);
                    sb.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                            .append("\" id=\"").append(f.group(2)).append("\"/>\n");
                }
            }
        }
        sb.append("</resources>\n");
        Files.writeString(values.resolve("public.xml"), sb.toString());
    }

    /** "type name" -> value text, from aapt's R.txt. */
    static Map<String, String> readRTxt(Path file) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String line : Files.readAllLines(file)) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) map.put(parts[1] + " " + parts[2], parts[3]);
        }
        return map;
    }

    /**
     * Only the type, name and int/int[] kind come from the library's R.txt; every value comes from
     * the app's final ids. Entries aapt did not produce are dropped, so a type left with no
     * entries gets no inner class, and the TreeMap writes inner classes in alphabetical order.
     */
    static void writeLibraryR(String pkg, Path libRTxt, Map<String, String> finalIds, Path rOut) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(libRTxt)) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) continue;
            String value = finalIds.get(parts[1] + " " + parts[2]);
            if (value == null) continue;
            StringBuilder sb = types.computeIfAbsent(parts[1], k -> new StringBuilder());
            if (parts[0].equals("int[]")) {
                sb.append("    public static final int[] ").append(parts[2]).append(" = ").append(value).append(";\n");
            } else {
                sb.append("    public static final int ").append(parts[2]).append(" = ").append(value).append(";\n");
            }
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            out.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        out.append("}\n");
        Path file = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }

    /**
     * kotlin-android-extensions is published for kotlin-compiler-embeddable, whose IntelliJ classes
     * live under org.jetbrains.kotlin.com.intellij; kotlin-maven-plugin runs the plain compiler.
     * The ASM inside kotlin-compiler.jar maps the prefix back.
     */
    static void remapKotlinAndroidExtensions(Path tools) throws Exception {
        Path in = tools.resolve("kae.jar"), out = tools.resolve("kae-remapped.jar");
        // Skipped when the output exists and its modification time is strictly later than that of
        // kae.jar.
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) return;
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                String from = "org/jetbrains/kotlin/com/intellij/";
                // For example, org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes
                // com/intellij/psi/PsiElement; names without the prefix are returned unchanged.
                return name.startsWith(from) ? "com/intellij/" + name.substring(from.length()) : name;
            }
        };
        try (ZipFile zip = new ZipFile(in.toFile());
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 on reader and writer keep the existing max stack values and frames,
                    // with their type names remapped, rather than recomputing them.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(data);
                zout.closeEntry();
            }
        } catch (Exception ex) {
            // Deletes a half-written jar so that its newer timestamp cannot make the next run skip
            // the remap.
            Files.deleteIfExists(out);
            throw ex;
        }
    }

    static void copySources(Path src, Path out, String mode, String excludes) throws IOException {
        // The output is always emptied first, so a mode of "none" leaves an empty app-src, and any
        // other mode copies.
        deleteTree(out);
        Files.createDirectories(out);
        if (mode.equals("none")) return;
        List<PathMatcher> matchers = new ArrayList<>();
        for (String ex : excludes.trim().split("\\s+")) {
            if (!ex.isEmpty()) matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + ex));
        }
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = src.relativize(f);
                if (matchers.stream().anyMatch(m -> m.matches(rel))) continue;
                Path dest = out.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    static void test(Path base, Path target) throws IOException {
        // AARs that are also on the main list were already unpacked into classes by the main step,
        // so they are skipped here; paths are compared as strings.
        Set<String> mainAars = aars(target.resolve("aar-main.txt")).stream().map(Path::toString).collect(Collectors.toSet());
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(testClasses);
        for (Path aar : aars(target.resolve("aar-test.txt"))) {
            if (mainAars.contains(aar.toString())) continue;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry e = zip.getEntry("classes.jar");
                // Only classes.jar is taken from test AARs, not the jars under libs/.
                if (e != null) try (InputStream in = zip.getInputStream(e)) { unzip(in, testClasses); }
            }
        }
        // Written under test-classes so the file sits on the test class path at
        // com/android/tools/test_config.properties, where Robolectric reads it.
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order lists each child before its parent, so every directory is already
            // empty when it is deleted; a missing dir was returned from above.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
