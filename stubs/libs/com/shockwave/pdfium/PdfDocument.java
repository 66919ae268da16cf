/* Stand-in for the native PDF renderer (no registry serves one that runs on this JVM): an opened
 * document, known by its page count. */
package com.shockwave.pdfium;

public class PdfDocument {

    final int pageCount;

    PdfDocument(int pageCount) {
        this.pageCount = pageCount;
    }
}
