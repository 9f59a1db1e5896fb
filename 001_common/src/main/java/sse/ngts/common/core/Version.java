/*
 * Logs the Implementation-Version of one jar on the class path. setJarKeyword must be called
 * first. fetchJarVersionInfo then scans the class path entries, reads the first jar file whose
 * name contains the keyword and logs the version from its manifest.
 */
package sse.ngts.common.core;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 * Logs the version of the application's jar, found on the class path by a keyword in its name.
 */
public class Version {
    private static final Logger log = Logger.getLogger(Version.class);
    private static final Version instance = new Version();

    /**
     * Null until setJarKeyword runs, and while null fetchJarVersionInfo does nothing.
     */
    private String jarKeyword;

    public static Version getInstance() {
        return instance;
    }

    public void setJarKeyword(String jarKeyword) {
        this.jarKeyword = jarKeyword;
    }

    public void fetchJarVersionInfo() {
        if (jarKeyword == null) {
            return;
        }
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(path);
            // Directories and missing entries fail isFile, and the name match is case-sensitive.
            if (!file.isFile() || !file.getName().contains(jarKeyword)) {
                continue;
            }
            try (JarFile jar = new JarFile(file)) {
                Manifest manifest = jar.getManifest();
                // A jar without a manifest, or without the attribute, is logged with version null.
                String version = manifest == null ? null
                        : manifest.getMainAttributes().getValue("Implementation-Version");
                log.info("Version of " + file.getName() + ": " + version);
            } catch (IOException e) {
                log.warn("read manifest of " + file + " failed", e);
            }
            // Only the first matching jar is read, even when reading it failed.
            return;
        }
        log.info("no jar on the class path holds " + jarKeyword);
    }
}
