/*
 * Stand-in for the Android print spooler (Robolectric shadow, registered in
 * robolectric.properties). Under Robolectric PrintManager.print never calls the adapter; here it
 * runs the adapter as the spooler would: onStart, onLayout on an A4 page, onWrite of all pages
 * into a file, onFinish. The pages are drawn by ShadowPdfDocument. A test can run the last job's
 * adapter again, as a preview asking for its pages once more or a cancelled job does.
 */
package printer;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only the last adapter is shared static state, guarded by the class lock; print calls write
 * itself once layout finishes, so a test calling write on lastAdapter repeats the same onWrite
 * path.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    private static PrintDocumentAdapter last;

    /** The adapter of the last print job. */
    public static synchronized PrintDocumentAdapter lastAdapter() {
        return last;
    }

    /** Runs onWrite of all pages into a file: "finished", "cancelled" or "failed". */
    public static String write(PrintDocumentAdapter adapter, boolean cancelled) {
        String[] result = {null};
        CancellationSignal signal = new CancellationSignal();
        if (cancelled) {
            signal.cancel();
        }
        try {
            File output = File.createTempFile("print", ".pdf");
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(output,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, signal,
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            result[0] = "finished";
                        }

                        @Override
                        public void onWriteFailed(CharSequence error) {
                            result[0] = "failed";
                        }

                        @Override
                        public void onWriteCancelled() {
                            result[0] = "cancelled";
                        }
                    });
            descriptor.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return result[0];
    }

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        // Unlike Android, the attributes argument is ignored in favour of this fixed page, the
        // adapter runs synchronously inside print, and null is returned instead of a PrintJob.
        PrintAttributes page = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("standin", "Stand-in", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .build();
        ShadowPdfDocument.startJob(printJobName);
        synchronized (ShadowPrintManager.class) {
            last = adapter;
        }
        adapter.onStart();
        boolean[] laidOut = {false};
        adapter.onLayout(null, page, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut[0] = true;
            }
        }, new Bundle());
        if (laidOut[0]) {
            write(adapter, false);
        }
        adapter.onFinish();
        return null;
    }
}
