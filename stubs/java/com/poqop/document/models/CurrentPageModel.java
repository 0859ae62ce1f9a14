// Stand-in for the document viewer library (com.poqop.document): the page in view. DocumentView
// sets it; each change is told to the listeners that are CurrentPageListeners.
package com.poqop.document.models;

import com.poqop.document.events.CurrentPageListener;

import java.util.ArrayList;
import java.util.List;

public class CurrentPageModel {
    private final List<Object> listeners = new ArrayList<Object>();
    private int currentPageIndex = -1;

    public void addEventListener(Object listener) {
        listeners.add(listener);
    }

    public void setCurrentPageIndex(int pageIndex) {
        if (pageIndex == currentPageIndex) {
            return;
        }
        currentPageIndex = pageIndex;
        for (Object listener : listeners) {
            if (listener instanceof CurrentPageListener) {
                ((CurrentPageListener) listener).currentPageChanged(pageIndex);
            }
        }
    }
}
