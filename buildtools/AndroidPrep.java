/*
 * Prepares Android library archives for a plain Maven build before compilation. main reads two
 * path lists and passes each archive to unpack, which streams its jars into a class directory
 * through copyJar and extracts resources that fixValues rewrites in place. While unpacking it
 * gathers resource folders and library package names. All unpacking must finish first, because one
 * aapt command is built from what it gathered, and the test properties are written last.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin (generate-sources): Maven cannot put AARs on a class path, so this
 * copies each AAR's classes into target/classes (test-scope AARs into target/test-classes), explodes its
 * resources, builds R and the resource apk with Debian's aapt, and writes Robolectric's test_config.properties.
 * Argument: the build directory (target).
 */
public class AndroidPrep {
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // The single argument is required, or args[0] throws. Its parent is taken as the project
        // directory that holds src/main.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path base = target.getParent();
        List<String> runtime = readPaths(target.resolve("aar-runtime.txt"));
        List<String> test = readPaths(target.resolve("aar-test.txt"));
        test.removeAll(runtime);

        Path exploded = target.resolve("aars");
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // Runtime archives go first. copyJar overwrites existing files, so a class found in two
        // archives of the same group ends up as the copy from the later archive.
        for (String aar : runtime) {
            unpack(Paths.get(aar), target.resolve("classes"), exploded, resDirs, packages);
        }
        for (String aar : test) {
            unpack(Paths.get(aar), target.resolve("test-classes"), exploded, resDirs, packages);
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path assets = base.resolve("src/main/assets");
        // -f overwrites earlier output, -m places R under package directories inside -J, and the
        // project's own res comes as the first -S, ahead of every library folder.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK_RES, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // The project's R already comes from its manifest, so its package is kept out of
        // --extra-packages. The rest are joined with ':' (for example a.b:c.d), so each library
        // package also gets an R class.
        packages.remove("com.zendedor.tweb");
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output to the build log. A non-zero exit stops the build and puts
        // the full command line in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
        // The project keeps its own Manifest.java: only one copy may be compiled.
        Files.deleteIfExists(gen.resolve("com/zendedor/tweb/Manifest.java"));

        // Robolectric looks this file up on the test class path. Its three keys point it at the
        // manifest, the aapt output and the package whose R to use.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.zendedor.tweb\n").getBytes(StandardCharsets.UTF_8));
    }

    static List<String> readPaths(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (Files.exists(file)) {
            // Entries are split on the platform path separator (':' on Unix). Trimming and
            // skipping empty pieces mean "a.aar:b.aar\n" gives two entries, and a blank or missing
            // file gives none.
            for (String s : new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim().split(java.io.File.pathSeparator)) {
                if (!s.isEmpty()) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    static void unpack(Path aar, Path classesOut, Path exploded, List<Path> resDirs, Set<String> packages) throws IOException {
        // Only a trailing .aar is stripped, so /repo/foo-1.0.aar explodes into aars/foo-1.0. Two
        // archives with the same file name share one folder.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = exploded.resolve(name);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        copyJar(in, classesOut);
                    }
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) {
            try (Stream<Path> files = Files.walk(res)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                        fixValues(f);
                    }
                }
            }
            // Only archives with a res folder add a -S folder and a package name. A manifest
            // without res is ignored.
            resDirs.add(res);
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Takes the first package attribute, so package="a.b" adds a.b. The set keeps
                // first-seen order and drops repeats.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }
    }

    /** Rewrites the two aapt2-only forms that aapt v1 rejects. */
    static void fixValues(Path f) throws IOException {
        String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        // For example <id name="x"/> becomes <item type="id" name="x"/>. format="..." is removed
        // from an attr naming an android: attribute, whether it stands after name or before it.
        String fixed = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
        if (!fixed.equals(s)) {
            Files.write(f, fixed.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void copyJar(InputStream jar, Path out) throws IOException {
        // The ZipInputStream is not closed here; the caller's try block closes the underlying
        // stream. Files.copy reads only to the end of the current entry.
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Signature files, the jar manifest, module descriptors and versioned class folders
            // are skipped. Only ordinary entries are merged.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")
                    || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)") || n.equals("META-INF/MANIFEST.MF")) {
                continue;
            }
            Path p = out.resolve(n);
            Files.createDirectories(p.getParent());
            Files.copy(zin, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
