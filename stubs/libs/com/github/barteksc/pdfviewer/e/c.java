/* Stand-in for the PDF viewer library (no registry serves it): file helpers. */
package com.github.barteksc.pdfviewer.e;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class c {

    /**
     * Gives a file holding the asset, copied into the cache folder the first time it is asked for.
     */
    public static File a(Context context, String assetName) throws IOException {
        File file = new File(context.getCacheDir(), assetName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(assetName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }
        return file;
    }
}
