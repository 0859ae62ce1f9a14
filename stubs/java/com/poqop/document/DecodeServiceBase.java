// Stand-in for the document viewer library (com.poqop.document): the decoder. It opens the PDF at
// the Uri through the content resolver and reads its page count with PDFBox; it renders nothing
// (DocumentView shows plain pages).
package com.poqop.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.vudroid.pdfdroid.codec.PdfContext;

import java.io.IOException;
import java.io.InputStream;

public class DecodeServiceBase implements DecodeService {
    private ContentResolver contentResolver;
    private int pageCount;

    /**
     * The codec context is ignored in this stub, unlike VuDroid's decode service, which keeps it
     * and opens and decodes the document's pages through it.
     */
    public DecodeServiceBase(PdfContext codecContext) {
    }

    @Override
    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /** The view the pages are shown in; with no rendering there is nothing to size to it. */
    @Override
    public void setContainerView(View containerView) {
    }

    @Override
    public void open(Uri uri) {
        try {
            InputStream in = contentResolver.openInputStream(uri);
            PDDocument document = PDDocument.load(in);
            try {
                pageCount = document.getNumberOfPages();
            } finally {
                document.close();
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + uri, e);
        }
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }
}
