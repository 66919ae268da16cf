/*
 * Opens a PDF from an asset name: e.c.a turns the context and asset name into a File, which is
 * opened read-only and handed with the password to the Pdfium core.
 */
package com.github.barteksc.pdfviewer.d;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * Opens a PDF document from a bundled asset.
 */
public class a implements b {

    final private String a;

    public a(String assetName) {
        this.a = assetName;
    }

    @Override
    public PdfDocument a(Context context, PdfiumCore core, String password) throws IOException {
        // A file that cannot be opened surfaces as the IOException this method declares.
        return core.a(ParcelFileDescriptor.open(com.github.barteksc.pdfviewer.e.c.a(context, a),
                ParcelFileDescriptor.MODE_READ_ONLY), password);
    }
}
