// Stand-in for the document viewer library (com.poqop.document): decoding progress. The stand-in
// decodes no page images, so its listeners hear nothing.
package com.poqop.document.models;

public class DecodingProgressModel {
    public void addEventListener(Object listener) {
    }
}
