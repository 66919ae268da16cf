/*
 * Extracts a zip file, given by path, into a target directory. Entries under __MACOSX are skipped,
 * and entries whose canonical path falls outside the target are logged and not written. Any
 * exception is logged and rethrown.
 */
package hk.edu.garderio.aic.basic_dhs.SupportClass;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {

    private String zipFile;
    private String location;

    public UnzipUtil(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() throws IOException {
        try {
            // Canonical form resolves ".." and links, so the prefix check below compares real
            // paths.
            String canonicalLocation = new File(location).getCanonicalPath();
            FileInputStream fin = new FileInputStream(zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                // A prefix match, so "__MACOSX/a.txt" and "__MACOSXfoo" are both skipped.
                if (ze.getName().startsWith("__MACOSX")) {
                    Log.i("UnzipUtil", "skip file '" + ze.getName() + "'");
                    continue;
                }
                File newFile = new File(location, ze.getName());
                String canonicalPath = newFile.getCanonicalPath();
                Log.i("UnzipUtil", "Unzipping " + ze.getName() + " -> " + canonicalPath);
                // Entries must stay inside the target directory
                if (!canonicalPath.equals(canonicalLocation)
                        && !canonicalPath.startsWith(canonicalLocation + File.separator)) {
                    Log.e("UnzipUtil", "Cannot unzip '" + ze.getName() + "' due to security exception");
                } else if (ze.isDirectory()) {
                    if (!newFile.exists()) {
                        if (!newFile.mkdirs())
                            Log.e("UnzipUtil", "Unable to create directory " + ze.getName());
                    }
                } else { // if the current zip entry is a file, write it to disk
                    int numBytesRead;
                    byte[] buf = new byte[8192];
                    // Parent directories are not created here, so a file entry needs its directory
                    // to exist already, for example from an earlier directory entry, or the
                    // FileNotFoundException ends the extraction.
                    FileOutputStream fout = new FileOutputStream(canonicalPath);
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while ((numBytesRead = zin.read(buf)) != -1) {
                        fout.write(buf, 0, numBytesRead);
                    }
                    fout.close();

                    zin.closeEntry();
                }
            }
            zin.close();
        } catch (Exception e) {
            // Any exception stops the remaining extraction and goes on to the caller.
            Log.e("Decompress", "unzip", e);
            throw e;
        }
    }
}
