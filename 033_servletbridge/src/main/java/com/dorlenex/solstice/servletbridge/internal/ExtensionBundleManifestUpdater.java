/*
 * Edits the manifest of the single extension bundle jar in the deployed plugins directory. It
 * removes every Export-Package clause starting with javax.servlet and makes sure the bridge
 * package clause is there. call() finds the jar, reads its manifest, edits it in memory, and
 * rewrites the jar only when the set of clauses changed. Any IOException is rethrown as
 * ServletException, which stops framework startup.
 */
package com.dorlenex.solstice.servletbridge.internal;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

class ExtensionBundleManifestUpdater implements Callable<Void> {
    /** The prefix used to identify extension bundle files in the plugins directory */
    private static final String EXTENSION_BUNDLE_FILE_PREFIX = "org.eclipse.equinox.servletbridge.extensionbundle_";

    /**
     * Matched against the parsed clauses by exact string equality, so it is recognised only when
     * written exactly like this; otherwise it is appended.
     */
    private static final String BRIDGE_PLUGIN_PACKAGE = "com.dorlenex.solstice.servletbridge;version=\"2.0\"";

    private static final String EXPORT_PACKAGE_MANIFEST_ATTRIBUTE = "Export-Package";

    private final ServletContext servletContext;

    ExtensionBundleManifestUpdater(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public Void call() throws ServletException {
        try {
            File extensionBundle = getExtensionBundle();
            Manifest manifest = readExtensionBundleManifest(extensionBundle);
            if (updateManifest(manifest, extensionBundle)) {
                updateJarManifest(extensionBundle, manifest);
            }
        } catch (IOException exception) {
            throw new ServletException("An error occurred while updating the extension bundle", exception);
        }
        return null;
    }

    private File getExtensionBundle() throws ServletException {
        // Read under the Jakarta name because this class holds the container's own Jakarta
        // context, not the javax wrapper.
        File tempDir = (File) servletContext.getAttribute("jakarta.servlet.context.tempdir");
        if (tempDir == null) {
            throw new ServletException("jakarta.servlet.context.tempdir is not found in servlet context");
        }
        File platformDirectory = new File(tempDir, "eclipse");
        File pluginsDirectory = new File(platformDirectory, "plugins");
        if (!pluginsDirectory.isDirectory()) {
            throw new ServletException("The plugins directory does not exist: " + pluginsDirectory);
        }
        // Files are matched by name prefix only; exactly one match is accepted, and zero or
        // several stop startup with ServletException.
        File[] extensionBundles = pluginsDirectory.listFiles(file -> file.getName().startsWith(EXTENSION_BUNDLE_FILE_PREFIX));
        if (extensionBundles.length == 0) {
            throw new ServletException("An extension bundle is expected and is not found");
        }
        if (extensionBundles.length > 1) {
            throw new ServletException("A single extension bundle is expected, but many of them were found: " + Arrays.asList(extensionBundles));
        }
        return extensionBundles[0];
    }

    /**
     * Example: "javax.servlet, javax.servlet.http, p.a" filters to [p.a], the bridge clause is
     * appended, the sets differ, and the attribute becomes "p.a,
     * com.dorlenex.solstice.servletbridge;version=\"2.0\"" with true returned.
     */
    private boolean updateManifest(Manifest manifest, File file) throws ServletException {
        String exportPackage = manifest.getMainAttributes().getValue(EXPORT_PACKAGE_MANIFEST_ATTRIBUTE);
        if (exportPackage == null) {
            throw new ServletException("Export-Package attribute is missing in MANIFEST.MF file of " + file);
        }
        List<String> packages = parseExportPackages(exportPackage);
        List<String> filteredPackages = packages.stream()
            .filter(pkg -> !pkg.trim().startsWith("javax.servlet"))
            .collect(Collectors.toList());
        if (!filteredPackages.contains(BRIDGE_PLUGIN_PACKAGE)) {
            filteredPackages.add(BRIDGE_PLUGIN_PACKAGE);
        }
        // Sets ignore order and duplicates, so an already-edited manifest returns false and later
        // starts leave the jar alone.
        if (!new HashSet<>(packages).equals(new HashSet<>(filteredPackages))) {
            manifest.getMainAttributes().putValue(EXPORT_PACKAGE_MANIFEST_ATTRIBUTE, String.join(", ", filteredPackages));
            return true;
        }
        return false;
    }

    private static Manifest readExtensionBundleManifest(File file) throws ServletException, IOException {
        try (JarFile jarFile = new JarFile(file)) {
            Manifest manifest = jarFile.getManifest();
            if (manifest == null) {
                throw new ServletException("No MANIFEST.MF file found in " + file);
            }
            return manifest;
        }
    }

    private static void updateJarManifest(File file, Manifest manifest) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The whole archive is rebuilt in memory. The constructor writes the new manifest first,
        // so the old manifest entry is skipped to keep a single copy.
        try (JarInputStream jis = new JarInputStream(new FileInputStream(file)); JarOutputStream jos = new JarOutputStream(os, manifest)) {
            JarEntry entry;
            while ((entry = jis.getNextJarEntry()) != null) {
                if (!entry.getName().equals(JarFile.MANIFEST_NAME)) {
                    copyJarEntry(jis, jos, entry);
                }
            }
        }
        // The file is overwritten only after both streams have closed and the archive is complete,
        // so a failure while rebuilding leaves the original jar in place.
        try (ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray())) {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void copyJarEntry(JarInputStream is, JarOutputStream os, JarEntry entry) throws IOException {
        // Only the name and timestamp are carried over, and the output stream compresses the data
        // again. transferTo stops at the end of the current entry.
        JarEntry newEntry = new JarEntry(entry.getName());
        newEntry.setTime(entry.getTime());
        os.putNextEntry(newEntry);
        is.transferTo(os);
        os.closeEntry();
        is.closeEntry();
    }

    /**
     * Continuation line breaks are removed, then the value is split on commas outside double
     * quotes, keeping the quotes. For example, a;version="[1,2)", b gives [a;version="[1,2)", b],
     * and empty clauses such as in "a,,b" are dropped.
     */
    private static List<String> parseExportPackages(String exportPackageValue) {
        List<String> packages = new ArrayList<>();
        String normalized = exportPackageValue.replaceAll("\\s*\\r?\\n\\s+", "");
        StringBuilder currentPackage = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            if (c == '"') {
                inQuotes = !inQuotes;
                currentPackage.append(c);
            } else if (c == ',' && !inQuotes) {
                String pkg = currentPackage.toString().trim();
                if (!pkg.isEmpty()) {
                    packages.add(pkg);
                }
                currentPackage = new StringBuilder();
            } else {
                currentPackage.append(c);
            }
        }
        String pkg = currentPackage.toString().trim();
        if (!pkg.isEmpty()) {
            packages.add(pkg);
        }
        return packages;
    }
}
