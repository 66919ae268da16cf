package com.github.barteksc.pdfviewer.d;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * Source from which a PDF document can be opened.
 */
public interface b {

    /**
     * Declared with IOException so an implementation may fail while reaching its source.
     */
    PdfDocument a(Context context, PdfiumCore core, String password) throws IOException;

}
