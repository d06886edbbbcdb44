// Build step, run by exec-maven-plugin in generate-sources: unpacks the AARs that Maven lists into
// target/aars, puts their classes on the class path, and links the app's resources with theirs
// through Debian's aapt, which writes R for the app and every library package and the resource
// package that Robolectric reads.
// Usage: java build/PrepareAndroid.java <project dir> <framework-res.apk>

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * All work is static and runs once per build from main. fixResources and scanIds fill one set of
 * used ids, and main writes that set out before it runs aapt.
 */
public class PrepareAndroid {
    /**
     * Matches a self-closing <id name="x"/>, which fixResources rewrites as <item type="id"
     * name="x"/>.
     */
    static final Pattern ID_ELEMENT = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches a whole attr start tag, self-closing or not, so that its attributes can be edited as
     * one string.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\b[^>]*>");
    static final Pattern ID_USE = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
    /**
     * Captures a trailing API qualifier from a folder name: values-v31 gives 31.
     */
    static final Pattern HIGH_API = Pattern.compile("-v(\\d+)$");

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]);
        String frameworkRes = args[1];
        Path target = project.resolve("target");
        Set<String> mainAars = readList(target.resolve("aars-main.txt"));
        // Main AARs come first and test AARs after. A path that is in both lists stays only once,
        // and mainAars.contains then treats it as main.
        Set<String> allAars = new LinkedHashSet<>(mainAars);
        allAars.addAll(readList(target.resolve("aars-test.txt")));

        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Set<String> usedIds = new TreeSet<>();
        for (String aar : allAars) {
            // The folder is named after the file: foo-1.0.aar unpacks to target/aars/foo-1.0.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aars").resolve(name);
            unzip(Paths.get(aar), dir);
            // Main-scope classes go to target/classes and test-scope classes to
            // target/test-classes, so each lands on the matching class path.
            Path classes = target.resolve(mainAars.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // An AAR without classes.jar is skipped here. Jars unpack in list order, and a
                // later entry replaces an earlier one with the same name.
                if (Files.exists(jar)) {
                    unzip(jar, classes);
                }
            }
            // Test-only AARs add classes but no resources and no R package.
            if (!mainAars.contains(aar)) {
                continue;
            }
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // Only the first package attribute counts. A manifest without one adds no extra R
            // package.
            if (pkg.find()) {
                packages.add(pkg.group(1));
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // The edits are made before the folder is passed to aapt, and every id the library
                // uses joins usedIds.
                fixResources(res, usedIds);
                resDirs.add(res.toString());
            }
        }
        // The app's own resources add their ids too, but they are only read and never edited.
        scanIds(project.resolve("src/main/res"), usedIds);

        // Every id that a layout names with @id/ before it is defined gets declared up front.
        Path ids = target.resolve("ids/values");
        Files.createDirectories(ids);
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // TreeSet order makes the file identical across runs when the ids are the same.
        for (String id : usedIds) {
            values.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Files.writeString(ids.resolve("ids.xml"), values.append("</resources>\n"));

        Path generated = target.resolve("generated-sources/r");
        Files.createDirectories(generated);
        // -m writes R.java into package folders under generated-sources/r. --auto-add-overlay lets
        // a later -S folder add resources that the earlier ones lack. The app's res comes first,
        // then the folder holding values/ids.xml, then each library's res.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", generated.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", project.resolve("src/main/res").toString(), "-S", ids.getParent().toString()));
        // Library folders follow in AAR order.
        for (String res : resDirs) {
            command.add("-S");
            command.add(res);
        }
        // The packages are joined with colons, as in a.b:c.d, so aapt also writes an R with the
        // same ids into each of them. -0 json stores .json files uncompressed.
        command.addAll(List.of("--extra-packages", String.join(":", packages), "-0", "json"));
        // inheritIO sends aapt's output to the build log. A nonzero exit throws and stops the
        // build step.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Robolectric reads this file from the test class path at com/android/tools to find the
        // linked resources, the manifest, the assets and the package of R.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + project.resolve("src/main/assets") + "\n"
                + "android_custom_package=com.pribefen.lordoftheringsringtones\n");
    }

    static Set<String> readList(Path file) throws IOException {
        // A missing or blank list gives an empty set. Otherwise entries are split on the platform
        // path separator, as in a.aar:b.aar on Linux, and keep their order.
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        return text.isEmpty() ? new LinkedHashSet<>()
                : Stream.of(text.split(java.io.File.pathSeparator)).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Edits what aapt v1 refuses in the unpacked copy of a library's resources. */
    static void fixResources(Path res, Set<String> usedIds) throws IOException {
        List<Path> folders;
        try (Stream<Path> list = Files.list(res)) {
            folders = list.collect(Collectors.toList());
        }
        for (Path folder : folders) {
            Matcher api = HIGH_API.matcher(folder.getFileName().toString());
            // A folder for an API level above 29 is removed whole: values-v31 goes, while
            // values-v29 and values stay.
            if (api.find() && Integer.parseInt(api.group(1)) > 29) {
                deleteTree(folder);
                continue;
            }
            List<Path> files;
            try (Stream<Path> list = Files.list(folder)) {
                // Only .xml files directly inside each folder are read.
                files = list.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
            }
            for (Path file : files) {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                // The id elements are rewritten first, and then the attr tags in the result are
                // edited.
                String fixed = ID_ELEMENT.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                Matcher attr = ATTR.matcher(fixed);
                StringBuilder out = new StringBuilder();
                while (attr.find()) {
                    // A format on a framework attribute is refused: the framework defines it.
                    String tag = attr.group();
                    if (tag.contains("name=\"android:")) {
                        // For example, <attr name="android:textColor" format="color"/> loses its
                        // format, while the app's own attributes keep theirs.
                        tag = tag.replaceAll("\\s+format=\"[^\"]*\"", "");
                    }
                    // quoteReplacement keeps any $ or backslash in the tag literal.
                    attr.appendReplacement(out, Matcher.quoteReplacement(tag));
                }
                attr.appendTail(out);
                fixed = out.toString();
                // A file is rewritten only when an edit changed it.
                if (!fixed.equals(text)) {
                    Files.writeString(file, fixed, StandardCharsets.UTF_8);
                }
                // Ids are read from the edited text. Only @id/ and @+id/ uses count; id
                // definitions do not.
                collectIds(fixed, usedIds);
            }
        }
    }

    static void scanIds(Path res, Set<String> usedIds) throws IOException {
        try (Stream<Path> walk = Files.walk(res)) {
            // Walks every level of nesting and reads each file with the UTF-8 that
            // Files.readString uses by default.
            for (Path file : walk.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                collectIds(Files.readString(file), usedIds);
            }
        }
    }

    /**
     * Adds every match, and the set drops repeats.
     */
    static void collectIds(String text, Set<String> usedIds) {
        Matcher use = ID_USE.matcher(text);
        while (use.find()) {
            usedIds.add(use.group(1));
        }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // normalize folds .. segments so that the startsWith check catches entries that
                // would land outside into. Those entries and directory entries are skipped.
                Path out = into.resolve(entry.getName()).normalize();
                if (!out.startsWith(into) || entry.isDirectory()) {
                    continue;
                }
                // Parent folders are made for each file entry, so archives that lack directory
                // entries still unpack.
                Files.createDirectories(out.getParent());
                // Copies only the current entry, since ZipInputStream stops reading at the entry's
                // end. REPLACE_EXISTING lets a rerun overwrite earlier output.
                Files.copy((InputStream) in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order puts each child before its parent, for example values-v31/a.xml before
            // values-v31, so every folder is empty by the time it is deleted.
            for (Path p : walk.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
