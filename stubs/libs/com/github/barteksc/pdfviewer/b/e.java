/* Stand-in for the PDF viewer library (no registry serves it): the listener told when one page
 * fails to render. */
package com.github.barteksc.pdfviewer.b;

public interface e {

    void a(int page, Throwable throwable);
}
