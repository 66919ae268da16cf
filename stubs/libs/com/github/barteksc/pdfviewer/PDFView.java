/* Stand-in for the PDF viewer library (no registry serves it): a view that opens a document through
 * a document source (com.github.barteksc.pdfviewer.d) and shows the chosen page as a plain page
 * with its number. */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.d.b;
import com.github.barteksc.pdfviewer.d.c;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    private final PdfiumCore core = new PdfiumCore();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(48);
    }

    public Configurator fromFile(File file) {
        return new Configurator(new c(file));
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(new com.github.barteksc.pdfviewer.d.a(assetName));
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * This stub draws a placeholder sheet and the page number, where the library renders the real
     * page.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (pageCount <= 0)
            return;
        paint.setColor(Color.WHITE);
        canvas.drawRect(getWidth() * 0.1f, getHeight() * 0.05f, getWidth() * 0.9f, getHeight() * 0.95f, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText((currentPage + 1) + " / " + pageCount, getWidth() * 0.4f, getHeight() * 0.5f, paint);
    }

    public class Configurator {

        private final b source;
        private int defaultPage = 0;

        Configurator(b source) {
            this.source = source;
        }

        /**
         * The zero-based page shown first.
         */
        public Configurator a(int page) {
            defaultPage = page;
            return this;
        }

        public void load() {
            try {
                // The library opens documents on a background task; this stub opens at once, so
                // the page count is set when load returns.
                pageCount = core.getPageCount(source.a(getContext(), core, null));
                currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
            } catch (IOException e) {
                Log.e("PDFView", "Cannot open the document", e);
                pageCount = 0;
            }
            invalidate();
        }
    }
}
