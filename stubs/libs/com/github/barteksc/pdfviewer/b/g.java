/* Stand-in for the PDF viewer library (no registry serves it): the listener told when the document
 * cannot be opened. */
package com.github.barteksc.pdfviewer.b;

public interface g {

    void a(Throwable throwable);
}
