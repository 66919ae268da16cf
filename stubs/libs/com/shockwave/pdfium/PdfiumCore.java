/* Stand-in for the native PDF renderer (no registry serves one that runs on this JVM): it reads a
 * document, refuses what is not a PDF and counts its pages; it draws no page content. */
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    /**
     * Reads the whole document and closes the descriptor. What does not start with the PDF header
     * is refused, and so is what cannot be read.
     */
    public PdfDocument a(ParcelFileDescriptor fd, String password) throws FileNotFoundException {
        String text;
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new FileNotFoundException("Cannot read the document: " + e.getMessage());
        }
        if (!text.startsWith("%PDF-")) {
            throw new FileNotFoundException("Not a PDF document");
        }
        int pageCount = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pageCount++;
        }
        return new PdfDocument(pageCount);
    }

    public int getPageCount(PdfDocument document) {
        return document.pageCount;
    }
}
