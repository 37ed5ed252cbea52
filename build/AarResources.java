import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin: puts the classes of every AAR in target/aars on the class path
 * (merged into target/classes), copies out their resources, and links all resources with Debian's aapt,
 * which writes R for the app, this project's library package and each AAR's package.
 * Usage: java AarResources.java <build dir> <src/main> <framework-res.apk>
 */
public class AarResources {
    // Resource priority: an earlier -S wins, so each library stands before those it uses.
    static final String[] ORDER = {"material", "nifty", "glide", "play-services", "constraintlayout", "appcompat",
            "recyclerview", "viewpager2", "fragment", "activity", "transition", "coordinatorlayout", "legacy",
            "drawerlayout", "swiperefreshlayout", "vectordrawable", "cardview", "core"};

    public static void main(String[] args) throws Exception {
        Path build = Paths.get(args[0]), srcMain = Paths.get(args[1]);
        Path classes = build.resolve("classes"), resRoot = build.resolve("aar-res"), gen = build.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        List<String> resDirs = new ArrayList<>();
        // A TreeSet keeps the packages sorted and without duplicates, so the colon-joined
        // --extra-packages list is stable; the document reader's package is always in it.
        Set<String> packages = new TreeSet<>(Collections.singleton("com.ralnevio.documentreader.api"));
        File[] aars = build.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorted by rank, then by file name among equal ranks, so the -S order below follows
        // ORDER; e.g. a name containing "material" (rank 0) comes before one containing "core"
        // (rank 17).
        Arrays.sort(aars, Comparator.comparingInt(AarResources::rank).thenComparing(File::getName));
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            Path res = resRoot.resolve(name).resolve("res");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.startsWith("res/")) {
                        copy(zip.getInputStream(e), res.getParent().resolve(n));
                    } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        mergeJar(zip.getInputStream(e), classes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The manifest is matched as UTF-8 text, and only the first package
                        // attribute found is added.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(e)));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // Only AARs that held at least one res/ file contribute an -S directory.
            if (Files.isDirectory(res)) resDirs.add(res.toString());
        }
        // -m makes aapt write R.java under package directories inside -J, and --auto-add-overlay
        // lets later -S directories add resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "-M", srcMain.resolve("AndroidManifest.xml").toString(), "-I", args[2]));
        // The app's own res goes first, so its resources win over every AAR's.
        if (Files.isDirectory(srcMain.resolve("res"))) cmd.addAll(Arrays.asList("-S", srcMain.resolve("res").toString()));
        for (String dir : resDirs) cmd.addAll(Arrays.asList("-S", dir));
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages), "-J", gen.toString(),
                "-F", build.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit from aapt fails the build step.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * Returns the index of the first ORDER entry the file name contains, so a name matching
     * several entries takes the earliest; names matching none share the last rank with "core".
     */
    static int rank(File f) {
        for (int i = 0; i < ORDER.length; i++) if (f.getName().contains(ORDER[i])) return i;
        return ORDER.length - 1;
    }

    /**
     * Unpacks a jar read from inside the AAR, skipping META-INF entries and module-info.class.
     */
    static void mergeJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/") || n.equals("module-info.class")) continue;
            // copy reads the jar stream only to the end of the current entry, so each call writes
            // one file.
            copy(jar, classes.resolve(n));
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
