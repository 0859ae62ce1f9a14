// Stand-in for the document viewer library (com.poqop.document): the decoder DocumentView reads
// the document through. Only what ShowPdfActivity and DocumentView call.
package com.poqop.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

public interface DecodeService {
    void setContentResolver(ContentResolver contentResolver);

    void setContainerView(View containerView);

    /** Opens the document; throws when it cannot be read. */
    void open(Uri uri);

    int getPageCount();
}
