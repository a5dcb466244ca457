// Build step run by the pom (generate-sources): unpacks the AAR libraries, jetifies those built on the old
// support library, patches their res for Debian's aapt (API 29), puts their classes on the class path and
// runs aapt over our res and theirs to make R and the resource package Robolectric loads.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Bases the choice on the file name alone: an AAR whose name, without ".aar", starts with
 * "refresh-" or "ucrop" is run through the jetifier. Every other AAR is unpacked as it is.
 */
public class PrepareAars {
    static final Pattern JETIFY = Pattern.compile("^(refresh-|ucrop).*");

    public static void main(String[] a) throws Exception {
        // The arguments, in order, are the folder holding the .aar files, the work folder, the
        // shared class output folder and the project base. A fifth argument, a[4], is read only at
        // the very end as the root for the test config file.
        Path aars = Paths.get(a[0]), work = Paths.get(a[1]), classes = Paths.get(a[2]), base = Paths.get(a[3]);
        // Both paths sit beside the work folder, not inside it. For example, a work folder
        // target/x gives target/generated-sources/r and target/resources.ap_.
        Path gen = work.resolveSibling("generated-sources/r"), ap = work.resolveSibling("resources.ap_");
        List<String> packages = new ArrayList<>(), resDirs = new ArrayList<>();
        // The jetifier is built once here and reused for every AAR that matches the pattern.
        Processor jetifier = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        List<Path> list;
        // Sorting fixes the processing order. That order matters because later jars overwrite
        // class files of the same name in the shared folder, and it also sets the order of the -S
        // folders and the extra packages given to aapt.
        try (Stream<Path> s = Files.list(aars)) { list = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : list) {
            // For example, "ucrop-x.aar" gives the name "ucrop-x", which matches, so the jetified
            // copy at work/jetified/ucrop-x.aar is the one unpacked.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (JETIFY.matcher(name).matches()) {
                Path out = work.resolve("jetified/" + name + ".aar");
                Files.createDirectories(out.getParent());
                jetifier.transform2(Collections.singleton(new FileMapping(aar.toFile(), out.toFile())), true, false);
                aar = out;
            }
            Path dir = work.resolve("aar/" + name);
            unzip(aar, dir);
            Path manifest = dir.resolve("AndroidManifest.xml");
            // The package attribute of each library manifest is collected for --extra-packages, so
            // that aapt also writes an R class under that package. A manifest without the
            // attribute is skipped, but a missing manifest file throws and stops the build.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (m.find()) packages.add(m.group(1));
            // The classes.jar and every jar under libs are all unpacked into one class folder.
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes);
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { for (Path j : s.collect(Collectors.toList())) unzip(j, classes); }
            Path res = dir.resolve("res");
            // A res folder reaches aapt only if it exists and patchRes leaves at least one folder
            // in it.
            if (Files.isDirectory(res) && patchRes(res)) resDirs.add(res.toString());
        }
        Files.createDirectories(gen);
        Path assets = base.resolve("src/main/assets");
        // aapt is always given an assets folder, so a project without one gets an empty folder
        // under work.
        if (!Files.isDirectory(assets)) { assets = work.resolve("assets"); Files.createDirectories(assets); }
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-A", assets.toString(),
                "-S", base.resolve("src/main/res").toString()));
        // The library res folders follow the app's own res, in the sorted AAR order.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // The packages are joined with ':'. For example, "a.b" and "c.d" give "a.b:c.d", and an
        // empty list gives an empty string.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(), "-F", ap.toString()));
        // inheritIO sends aapt's output to the build log. Any non-zero exit ends the build with an
        // exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Javadoc in R.java only slows javac down.
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path r : s.filter(f -> f.toString().endsWith("R.java")).collect(Collectors.toList()))
                Files.writeString(r, Files.readString(r).replaceAll("(?s)/\\*\\*.*?\\*/", ""));
        }
        Path config = Paths.get(a[4], "com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The properties point at the app manifest and at the resource package aapt has just
        // written, under the package name given here.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + ap + "\nandroid_custom_package=com.melvoza\n");
    }

    /** Deletes the API 30+ folders and rewrites what Debian's aapt can't read; false when no res is left. */
    static boolean patchRes(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        boolean any = false;
        for (Path d : dirs) {
            String n = d.getFileName().toString();
            // Any folder whose name holds "-v3" followed by a digit (for example values-v31) is
            // deleted with its contents. Such a folder never sets any to true.
            if (n.matches(".*-v3\\d.*")) { delete(d); continue; }
            // any stays false only when res was empty or every folder in it was deleted.
            any = true;
            try (Stream<Path> s = Files.list(d)) {
                // Only the .xml files directly inside each folder are read. Images and other files
                // are left untouched.
                for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String t = Files.readString(f, StandardCharsets.UTF_8), o = t;
                    if (n.startsWith("values")) {
                        // This block makes four rewrites. <id name="x"/> becomes <item type="id"
                        // name="x"/>. The android:lStar declaration becomes a float attr named
                        // android_lStar. Any other android: attr loses its format, whether format
                        // comes before or after name, so <attr name="android:textSize"
                        // format="dimension"/> becomes <attr name="android:textSize"/>.
                        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                             .replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                             .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                             .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                    } else {
                        // Outside values folders, every "@id/ reference becomes "@+id/, so
                        // "@id/title" turns into "@+id/title" and the id is declared where it is
                        // used.
                        t = t.replace("\"@id/", "\"@+id/");
                    }
                    // A file is written back only when a rewrite changed it.
                    if (!t.equals(o)) Files.writeString(f, t, StandardCharsets.UTF_8);
                }
            }
        }
        return any;
    }

    static void delete(Path p) throws IOException {
        // Deleting in reverse path order removes children before their folder. Files.delete fails
        // on a folder that is not empty.
        try (Stream<Path> s = Files.walk(p)) { for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Each entry name is normalized against dest. An entry such as "../x" that lands
                // outside dest is skipped.
                Path out = dest.resolve(e.getName()).normalize();
                // Folder entries are skipped because createDirectories below makes every parent
                // anyway.
                if (!out.startsWith(dest) || e.isDirectory()) continue;
                // Each jar's MANIFEST.MF is kept out of the shared output folder.
                if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads only the current entry from the zip stream. REPLACE_EXISTING
                // lets a later archive overwrite a file of the same name.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
