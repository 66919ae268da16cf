/* Stand-in for the PDF viewer library (no registry serves it): the listener told when the first
 * pages are rendered, with the page count and the page size. */
package com.github.barteksc.pdfviewer.b;

public interface b {

    void a(int pageCount, float pageWidth, float pageHeight);
}
