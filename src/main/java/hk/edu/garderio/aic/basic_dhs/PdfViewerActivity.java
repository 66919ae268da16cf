/*
 * Shows a PDF named by intent extras, loaded either from a file path or from an app asset, and can
 * send that same file to the system print service. onCreate reads the title, path, printable and
 * from extras into fields that printPdf reads later. The options menu shows the print entry only
 * when printable is set and the device runs KitKat or later, and selecting it calls printPdf.
 * Printing streams the raw file bytes to the print framework, so no pages are rendered here.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.b.e;
import com.github.barteksc.pdfviewer.b.g;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfViewerActivity extends BaseActivity implements com.github.barteksc.pdfviewer.b.b, e, g {

    /**
     * Below KitKat the print framework is absent, so the else branch shows a dialog instead; the
     * TargetApi annotation only covers the guarded calls for lint.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void printPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle data) {
                    // Reports the cancellation and stops, so the framework gets exactly one result
                    // for this layout pass.
                    if (cancellationSignal.isCanceled()) {
                        callback.onLayoutCancelled();
                        return;
                    }

                    // The document info carries only the title and a document type, with no page
                    // count set. Passing true marks the content as changed, so the framework asks
                    // for a fresh write.
                    PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(title).
                            setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

                    callback.onLayoutFinished(pdi, true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                    InputStream input = null;
                    OutputStream output = null;

                    try {
                        // Copies the whole file at path into the print destination, whatever page
                        // ranges were requested, which is why ALL_PAGES is reported on success.
                        input = new FileInputStream(path);
                        output = new FileOutputStream(destination.getFileDescriptor());

                        // Write file
                        byte[] buf = new byte[1024];
                        int bytesRead;
                        // read returns -1 at end of file and never 0 for a 1024-byte buffer, so
                        // the > 0 test ends the loop only at end of stream.
                        while ((bytesRead = input.read(buf)) > 0) {
                            output.write(buf, 0, bytesRead);
                        }
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (FileNotFoundException e) {
                        callback.onWriteFailed(e.getMessage());
                    } catch (Exception e) {
                        // Any failure, including a path that cannot be opened, is reported with
                        // the exception message, which may be null.
                        callback.onWriteFailed(e.getMessage());
                    } finally {
                        // Both streams are closed even after a failure; a close error is only
                        // logged, because the callback already has its result.
                        try {
                            if (input != null) input.close();
                            if (output != null) output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // The print service is looked up through baseContext; if it is unavailable, the
            // request is dropped without any message.
            PrintManager printManager = (PrintManager) baseContext.getSystemService(Context.PRINT_SERVICE);
            String jobName = getString(R.string.app_name) + " Document";
            if (printManager != null)
                printManager.print(jobName, printAdapter, null);
        } else {
            //show message
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_sorry).
                    setMessage(R.string.text_device_not_support);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> ignoreDialogClick(dialog, which));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Positive button handler that does nothing; the dialog closes by itself when the button is
     * tapped.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which){
    }

    /**
     * Set from intent extras in onCreate. path and title are read again by the print adapter, and
     * printable decides whether the print item is shown.
     */
    PDFView pdfView;
    String path, title;
    Boolean printable = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        pdfView = findViewById(R.id.pdfView);
        title = getIntent().getStringExtra("title");
        path = getIntent().getStringExtra("path");
        printable = getIntent().getBooleanExtra("printable", false);
        setTitle(title);

        // from defaults to 1. A value of 1 treats path as a file system path; any other value
        // treats it as an asset name inside the app.
        int source = getIntent().getIntExtra("from",1);

        System.out.println("filePath: "+ path);

        if (source == 1) {

            File file = new File(path);
            // A missing file loads nothing and leaves the view empty; only a log line records it.
            if (file.exists()) {
                System.out.println("Length:" + file.length());
                setTitle(title);
                pdfView.fromFile(file)
                        .a(0)
                        .load();

                System.out.println("file exist and open pdf");
            }else{
                System.out.println("file not exist");
            }
        }else{
            pdfView.fromAsset(path)
                    .load();
        }
    }

    /*********************************************/
    /* com.github.barteksc.pdfviewer.b.b */

    @Override
    public void a(int i, float v, float v1) {
        //call back, not used
        System.out.println("onInitiallyRendered");
    }

    /*********************************************/
    /* com.github.barteksc.pdfviewer.b.e */

    @Override
    public void a(int i, Throwable throwable) {
        //call back, not used
        System.out.println("onPageError");
        throwable.printStackTrace();
    }

    /*********************************************/
    /* com.github.barteksc.pdfviewer.b.g */

    @Override
    public void a(Throwable throwable) {
        //call back, not used
        System.out.println("onError");
        throwable.printStackTrace();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_print, menu);
        // Assumes the print entry is the first item in menu_print. It is hidden below KitKat or
        // when the caller did not pass printable=true.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || !printable)
            menu.getItem(0).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // The print action does not consume the event; it still falls through to the superclass.
        if (id == R.id.menu_print)
            printPdf();

        return super.onOptionsItemSelected(item);
    }
}
