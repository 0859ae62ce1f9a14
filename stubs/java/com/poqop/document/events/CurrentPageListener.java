// Stand-in for the document viewer library (com.poqop.document): told by CurrentPageModel which
// page (0-based) is now in view.
package com.poqop.document.events;

public interface CurrentPageListener {
    void currentPageChanged(int pageIndex);
}
