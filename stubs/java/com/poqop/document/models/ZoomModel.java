// Stand-in for the document viewer library (com.poqop.document): the zoom level. The stand-in
// viewer shows pages at the view's width and never zooms, so its listeners hear nothing.
package com.poqop.document.models;

public class ZoomModel {
    public void addEventListener(Object listener) {
    }
}
