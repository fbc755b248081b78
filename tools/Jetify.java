// Build step (run by tools/resources.sh): SmartRefreshLayout's AARs are built against the old
// support library, which Android's build tools rewrite to androidx ("jetify") when an app uses
// them. This does that rewrite for the classes they reference: java Jetify.java IN.jar OUT_DIR.
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Jetify {
    /**
     * Keys are matched as name prefixes in insertion order and the first match wins, so
     * single-class entries such as the ViewPager one must stay ahead of the broader package prefix
     * that also covers them.
     */
    static final Map<String, String> PACKAGES = new LinkedHashMap<>();
    static {
        PACKAGES.put("android/support/annotation/", "androidx/annotation/");
        // With no trailing slash, this key also catches nested classes, e.g.
        // android/support/v4/view/ViewPager$OnPageChangeListener becomes
        // androidx/viewpager/widget/ViewPager$OnPageChangeListener.
        PACKAGES.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        PACKAGES.put("android/support/v4/view/", "androidx/core/view/");
        PACKAGES.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        PACKAGES.put("android/support/v4/content/", "androidx/core/content/");
        PACKAGES.put("android/support/v4/app/", "androidx/fragment/app/");
        PACKAGES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
        PACKAGES.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        PACKAGES.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
    }

    public static void main(String[] args) throws Exception {
        // ClassRemapper calls this for each internal class name it finds in a class file; a name
        // matching no key comes back unchanged.
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (Map.Entry<String, String> e : PACKAGES.entrySet()) {
                    if (name.startsWith(e.getKey())) {
                        return e.getValue() + name.substring(e.getKey().length());
                    }
                }
                return name;
            }
        };
        // args[0] is the input jar and args[1] the output directory, which the extracted tree is
        // written under.
        Path out = Paths.get(args[1]);
        try (ZipFile jar = new ZipFile(args[0])) {
            for (Enumeration<? extends ZipEntry> it = jar.entries(); it.hasMoreElements(); ) {
                ZipEntry entry = it.nextElement();
                // Directory entries are skipped because createDirectories below already makes
                // every parent a file needs.
                if (entry.isDirectory()) {
                    continue;
                }
                byte[] bytes;
                try (InputStream in = jar.getInputStream(entry)) {
                    bytes = in.readAllBytes();
                }
                // Only class files are rewritten; every other entry is copied byte for byte.
                if (entry.getName().endsWith(".class")) {
                    // Flag 0 recomputes neither frames nor maximum stack and local sizes, since
                    // renaming types leaves them unchanged, and it avoids loading the referenced
                    // classes.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                Path target = out.resolve(entry.getName());
                Files.createDirectories(target.getParent());
                // An existing file at the target path is overwritten.
                Files.write(target, bytes);
            }
        }
    }
}
