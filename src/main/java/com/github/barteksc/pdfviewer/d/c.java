/*
 * Opens a PDF from the File given at construction: the file is opened read-only as a descriptor
 * and passed with the password to the Pdfium core, and a missing file raises
 * FileNotFoundException.
 */
package com.github.barteksc.pdfviewer.d;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileNotFoundException;

public class c implements b {

    private File a;

    public c(File file) {
        this.a = file;
    }

    @Override
    public PdfDocument a(Context context, PdfiumCore core, String password) throws FileNotFoundException {
        return core.a(ParcelFileDescriptor.open(a,
                ParcelFileDescriptor.MODE_READ_ONLY), password);
    }
}
