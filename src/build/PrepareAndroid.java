/*
 * Gets the Android library archives and resources ready for a plain javac and Robolectric build.
 * Each archive under aar/main gives its classes to the class output and its res/ entries to a
 * folder of its own, and its manifest package and macro values are collected along the way.
 * Archives under aar/test give only classes. The collected resources are then rewritten in place
 * and compiled with aapt, together with the app's own resources and assets, into one package and
 * generated R sources. A properties file on the test class path then points Robolectric at that
 * package and the manifest.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) before javac: Maven puts no AAR on a class path, so
 * this unpacks the classes of every AAR that maven-dependency-plugin copied to target/aar, rewrites
 * the libraries' resources into a form that Debian's aapt (v1) reads, compiles them with the app's
 * resources and assets into target/timekeep.apk, and tells Robolectric where that is.
 * Arguments: the project folder and the build folder.
 */
public class PrepareAndroid {

    /**
     * Matches a trailing API-level qualifier on a resource folder name: "values-v31" gives group 1
     * = 31, and unpackAar skips folders whose number is above 29.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");
    /**
     * Captures a macro definition's name and its body; the body may not contain '<', so a macro
     * holding markup is neither recorded nor removed.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern MACRO_USE = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * An attr declaration in the android namespace that carries a format, with format after or
     * before name. In a match only one alternative's groups are set, and the unset ones append
     * nothing, so $1$2$3 keeps the element start and the name and drops the format.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"|(<attr) format=\"[^\"]*\"( name=\"android:[^\"]+\")");
    /**
     * A dimen whose value ends in '%', which rewriteResources turns into an item element of type
     * dimen with the same name and value.
     */
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    /**
     * Takes the package name from a library manifest's text; the first match wins.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // args[0] is the project folder holding src/main; args[1] is the build folder holding
        // aar/main, aar/test and all outputs.
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path libRes = target.resolve("aar-res");
        // The rewritten library resources are rebuilt from scratch on each run, so files left over
        // from an earlier set of libraries can't reach aapt.
        deleteTree(libRes);

        // Filled only from main archives: manifest packages for --extra-packages, resource folders
        // for extra -S options, and one macro map shared by all libraries.
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        Map<String, String> macros = new HashMap<>();
        // list returns sorted paths, so archives are handled in name order. A later archive's
        // class file overwrites an earlier one with the same path, and a later macro of the same
        // name replaces the earlier value.
        for (Path aar : list(target.resolve("aar/main"))) {
            // The archive name without .aar names its resource folder, e.g. core-1.0.aar gives
            // aar-res/core-1.0.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path res = libRes.resolve(name);
            unpackAar(aar, classes, res, packages, macros);
            // An archive with no res/ entries never creates its folder, so it adds no -S option.
            if (Files.isDirectory(res)) {
                resDirs.add(res);
            }
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            // Null targets make unpackAar take only class jars from test archives.
            unpackAar(aar, testClasses, null, null, null);
        }
        // Rewriting waits until every archive is unpacked, because a macro used in one library may
        // be defined in another.
        for (Path res : resDirs) {
            rewriteResources(res, macros);
        }

        Path gen = target.resolve("generated-sources/aapt");
        // Emptied first so no R source of a library that has since been removed stays behind.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("timekeep.apk");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -m writes R sources into the -J folder and -I links against the framework resources. The
        // app's own -S folder comes first, so its resources win over library ones of the same
        // name, and --auto-add-overlay lets later folders add resources the first lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-A", base.resolve("src/main/assets").toString(), "-J", gen.toString(),
                "-F", apk.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        cmd.add("--extra-packages");
        // Makes aapt also write an R class for each library package; the names are joined with
        // ':'.
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build log; a non-zero exit stops the build before
        // the test config is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // The app's own R.java is committed with its ids; public.xml pins the same values.
        Files.deleteIfExists(gen.resolve("com/norlarix/timekeep/R.java"));

        // Written under test-classes so Robolectric finds com/android/tools/test_config.properties
        // on the test class path and loads resources from the built package.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_custom_package=com.norlarix.timekeep\n");
    }

    /** Puts the classes of classes.jar and libs/*.jar into classesDir, and res/ into resDir. */
    static void unpackAar(Path aar, Path classesDir, Path resDir, List<String> packages, Map<String, String> macros) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // The nested jar is read into memory first, because unpackJar needs its own stream
                // while the outer stream stays on the current entry.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unpackJar(new ByteArrayInputStream(zip.readAllBytes()), classesDir);
                } else if (resDir != null && n.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                } else if (resDir != null && n.startsWith("res/")) {
                    // The folder is the path segment after "res/", e.g. res/values-v21/values.xml
                    // gives values-v21.
                    String folder = n.substring(4, n.indexOf('/', 4));
                    Matcher v = VERSION_QUALIFIER.matcher(folder);
                    // Folders qualified for API levels above 29 are left out: values-v31 is
                    // skipped, while values-v21 and unqualified folders are kept.
                    if (v.find() && Integer.parseInt(v.group(1)) > 29) {
                        continue;
                    }
                    byte[] bytes = zip.readAllBytes();
                    // Macros from every values folder go into the one shared map before any file
                    // is rewritten.
                    if (folder.startsWith("values")) {
                        Matcher m = MACRO.matcher(new String(bytes, StandardCharsets.UTF_8));
                        while (m.find()) {
                            macros.put(m.group(1), m.group(2));
                        }
                    }
                    // The file keeps its folder and name but loses the res/ prefix.
                    Path out = resDir.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    Files.write(out, bytes);
                }
            }
        }
    }

    /**
     * Copies only the .class entries of a jar into dir, each under its entry path, creating
     * package folders on the way; other jar content is dropped.
     */
    static void unpackJar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) {
                continue;
            }
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.write(out, jar.readAllBytes());
        }
    }

    /** Rewrites what aapt v1 cannot read into forms it can. */
    static void rewriteResources(Path res, Map<String, String> macros) throws IOException {
        // Only the direct files of each resource folder are visited; anything deeper is not.
        for (Path folder : list(res)) {
            boolean values = folder.getFileName().toString().startsWith("values");
            for (Path file : list(folder)) {
                if (!file.toString().endsWith(".xml")) {
                    continue;
                }
                String text = Files.readString(file);
                String out = text;
                // Values files lose the macro definitions, whose values are already collected. id
                // elements become items of type id, the android:lStar declaration becomes a local
                // float attr, android-namespace attrs lose their format, and percent dimens become
                // dimen items.
                if (values) {
                    out = MACRO.matcher(out).replaceAll("");
                    out = out.replaceAll("<id name=", "<item type=\"id\" name=");
                    out = out.replace("<attr name=\"android:lStar\"/>", "<attr format=\"float\" name=\"android_lStar\"/>");
                    out = ANDROID_ATTR_FORMAT.matcher(out).replaceAll("$1$2$3");
                    out = PERCENT_DIMEN.matcher(out).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
                } else {
                    // Outside values, every @id/ reference becomes @+id/, so aapt defines an id
                    // that no values file declares.
                    out = out.replace("@id/", "@+id/");
                }
                // Every android:lStar attribute use, with the whitespace before it, is dropped
                // from both kinds of file.
                out = out.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                // Each @macro/name use becomes the collected value, and an unknown name keeps its
                // original text. quoteReplacement keeps any '$' or '\' in a value literal.
                Matcher m = MACRO_USE.matcher(out);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                }
                m.appendTail(sb);
                out = sb.toString();
                // A file is written back only when a rewrite changed it.
                if (!out.equals(text)) {
                    Files.writeString(file, out);
                }
            }
        }
    }

    /**
     * Gives a folder's direct entries in sorted order, or an empty list when the folder is absent,
     * so a missing aar/test or res folder is simply skipped.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().toList();
        }
    }

    /**
     * Deletes bottom-up: in reverse order every child path sorts before its parent, so each folder
     * is empty by the time it is deleted.
     */
    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path p : s.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
