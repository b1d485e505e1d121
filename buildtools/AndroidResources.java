/*
 * Prepares Android resources and classes for a build that runs without the Android build tools.
 * main reads the two AAR lists and extracts every AAR's jars into a class folder. For runtime AARs
 * it also copies res/ (through patch, and from there inlineToFiles and write) and assets/. It then
 * runs aapt once over the app's and libraries' res/ to produce R sources and resources.ap_, and
 * finally writes the test config that names both outputs. The old aar-res and assets trees are
 * deleted first, and app assets are copied before any library's, since unpack never overwrites an
 * asset that already exists.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step (run by Maven in generate-sources, JDK only): puts the classes of the AAR libraries
 * on the class path, runs Debian's aapt over the app's and the libraries' res/ to make R and the
 * resource APK, and writes Robolectric's test config.
 * Arguments: project directory, build directory.
 */
public class AndroidResources {
    /**
     * Package written into the test config as the custom package; it is also removed from
     * --extra-packages so only library packages are listed there.
     */
    private static final String APP_PACKAGE = "com.evlato.eagletracker";
    /**
     * Absolute path handed to aapt with -I so references to android: resources resolve; aapt fails
     * if it is absent on the build machine.
     */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = Path.of(args[1]);
        // A missing list file gives an empty, mutable list, so removeAll below always works.
        List<String> runtime = aars(target.resolve("aars-runtime.txt"));
        List<String> test = aars(target.resolve("aars-test.txt"));
        // An AAR on both paths is handled once, as a runtime AAR, so its classes are not unpacked
        // a second time into test-classes.
        test.removeAll(runtime);

        Path resRoot = target.resolve("aar-res");
        Path assets = target.resolve("assets");
        // Both trees are rebuilt on every run, so a library dropped from the list leaves no
        // resources or assets behind for aapt.
        deleteTree(resRoot);
        deleteTree(assets);
        // App assets are copied first so that they win over any library asset with the same path.
        copyTree(project.resolve("src/main/assets"), assets);

        // -f overwrites an existing resources.ap_, -m creates package folders under -J, and
        // --auto-add-overlay accepts resources in the later -S folders that the app's res does not
        // have.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-A", assets.toString(), "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", project.resolve("src/main/res").toString()));
        // Keeps the first-seen order and drops duplicates, so two AARs of one package yield that
        // package once.
        Set<String> packages = new LinkedHashSet<>();
        // Each runtime AAR gets its own folder (aar-res/0, aar-res/1, ...), so same-named files
        // from different libraries do not overwrite each other.
        int n = 0;
        for (String aar : runtime) {
            Path res = resRoot.resolve(String.valueOf(n++));
            String pkg = unpack(aar, target.resolve("classes"), res, assets);
            // An AAR without res/ entries creates no folder and so adds no -S.
            if (Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
            // unpack returns null unless the AAR has both a manifest package and a non-empty
            // R.txt, so only resource-bearing libraries get an R class.
            if (pkg != null) packages.add(pkg);
        }
        // Null res and assets folders make unpack take only the jars of test-only AARs.
        for (String aar : test) {
            unpack(aar, target.resolve("test-classes"), null, null);
        }
        packages.remove(APP_PACKAGE);
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            // aapt takes the packages joined by colons: for example, packages a.b and c.d give
            // a.b:c.d.
            command.add(String.join(":", packages));
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's messages to the build log, and a non-zero exit ends this step
        // with an exception before any config is written.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Under test-classes the file is on the test class path at
        // com/android/tools/test_config.properties, the resource Robolectric reads for its
        // manifest, resource APK and package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Splits the trimmed file on the platform path separator and drops blank parts: on Unix,
     * "a.aar:b.aar\n" gives [a.aar, b.aar].
     */
    private static List<String> aars(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        for (String p : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!p.isBlank()) list.add(p.trim());
        }
        return list;
    }

    /**
     * Extracts classes.jar and libs/*.jar into classes, res/ (patched) into res and assets/ into
     * assets. Returns the library's package when its R.txt names resources.
     */
    private static String unpack(String aar, Path classes, Path res, Path assets) throws Exception {
        // Entries come in any order, so the package and the R.txt check are only combined after
        // the loop.
        String pkg = null;
        boolean hasR = false;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and every nested jar under libs/ are flattened into the same folder,
                // where later entries replace earlier files of the same path.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        extractJar(in, classes);
                    }
                } else if (res != null && name.startsWith("res/")) {
                    // Stripping "res/" turns res/values/values.xml into <res>/values/values.xml,
                    // the layout aapt expects in an -S folder.
                    Path out = res.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    // Only XML is patched; images and other files stay byte for byte.
                    if (name.endsWith(".xml")) patch(out);
                } else if (assets != null && name.startsWith("assets/")) {
                    // Stripping "assets/" (seven characters) mirrors the library's asset paths
                    // under the shared assets folder.
                    Path out = assets.resolve(name.substring(7));
                    Files.createDirectories(out.getParent());
                    // The first writer wins, so neither app assets nor assets of earlier AARs are
                    // replaced.
                    if (!Files.exists(out)) {
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out);
                        }
                    }
                } else if (name.equals("AndroidManifest.xml")) {
                    // The first package="..." in the manifest text is taken, without parsing the
                    // XML.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (name.equals("R.txt")) {
                    // An empty R.txt means the library declares no resources, so no R is generated
                    // for its package.
                    hasR = zip.getInputStream(e).readAllBytes().length > 0;
                }
            }
        }
        return hasR ? pkg : null;
    }

    /**
     * Reads the nested jar as a stream straight from the AAR entry, with no temporary file; each
     * Files.copy reads only up to the end of the current entry.
     */
    private static void extractJar(InputStream jar, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // META-INF/ is skipped, so the manifests and signature files of different jars do not
            // land in the class folder.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Rewrites what Debian's aapt (v1) can't read in newer libraries' resources.
     */
    private static void patch(Path file) throws Exception {
        String xml = Files.readString(file);
        // Three rewrites: a bare <id name=...> becomes an id <item>, and a format attribute is
        // removed from android: attrs whether it comes after or before the name. For example,
        // <attr name="android:textSize" format="dimension"/> becomes <attr
        // name="android:textSize"/>.
        String patched = xml.replaceAll("<id name=", "<item type=\"id\" name=")
                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
        // In layout folders, @id/x becomes @+id/x so that aapt creates the id even when no values
        // file declares it.
        if (file.getParent().getFileName().toString().startsWith("layout")) {
            patched = patched.replace("\"@id/", "\"@+id/");
        }
        // Writes only when something changed.
        if (!patched.equals(xml)) Files.writeString(file, patched);
        // Runs after the write, because inlineToFiles parses the file from disk.
        if (patched.contains("<aapt:attr")) inlineToFiles(file);
    }

    /**
     * Moves each aapt:attr inline resource into its own file and points the attribute at it.
     */
    private static void inlineToFiles(Path file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Needed for getElementsByTagNameNS to match aapt:attr by its namespace URI.
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(file.toFile());
        NodeList inline = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        // For example, ic_foo.xml gives the base ic_foo and new files ic_foo_inline_0.xml,
        // ic_foo_inline_1.xml.
        String base = file.getFileName().toString().replace(".xml", "");
        // The NodeList is live and shrinks as each aapt:attr is removed, so walking backwards
        // keeps the indices still to visit valid; i also numbers the new file.
        for (int i = inline.getLength() - 1; i >= 0; i--) {
            Element attr = (Element) inline.item(i);
            Element child = null;
            // The last element child is taken, and text and comment nodes are passed over.
            for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element) child = (Element) c;
            }
            // The root element's name picks the resource folder; any other root, such as
            // objectAnimator, goes to animator.
            String type = switch (child.getLocalName()) {
                case "vector", "animated-vector", "shape", "selector" -> "drawable";
                case "pathInterpolator", "linearInterpolator" -> "interpolator";
                default -> "animator";
            };
            String name = base + "_inline_" + i;
            Document part = f.newDocumentBuilder().newDocument();
            Element copy = (Element) part.importNode(child, true);
            // The imported root gets its own android namespace declaration, because the source
            // file declared it on its own root.
            copy.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", "http://schemas.android.com/apk/res/android");
            part.appendChild(copy);
            // The file's folder's parent is the res folder, so res/drawable/x.xml puts a vector
            // part into res/drawable and an interpolator part into res/interpolator.
            Path dir = file.getParent().getParent().resolve(type);
            Files.createDirectories(dir);
            write(part, dir.resolve(name + ".xml"));
            Element parent = (Element) attr.getParentNode();
            // The holder element gets the attribute that aapt:attr named, for example
            // android:drawable="@drawable/ic_foo_inline_0".
            parent.setAttributeNS("http://schemas.android.com/apk/res/android",
                    attr.getAttribute("name"), "@" + type + "/" + name);
            parent.removeChild(attr);
        }
        // The original file is rewritten once, after all of its parts are out.
        write(doc, file);
    }

    /**
     * Serialises a DOM as UTF-8 XML with an identity transformer, replacing the target file.
     */
    private static void write(Document doc, Path out) throws Exception {
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    /**
     * A missing source folder copies nothing. Files.walk yields each folder before its contents,
     * so parent folders exist before files are copied into them.
     */
    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse order puts children before their parents (a/b/c.xml, then a/b, then a), so each
     * folder is empty when its turn to be deleted comes.
     */
    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
