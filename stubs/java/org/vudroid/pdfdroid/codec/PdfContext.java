// Stand-in for the PDF codec of the document viewer (a native library in the original): it only
// names the PDF format for DecodeServiceBase, which reads the file with PDFBox (org.apache.pdfbox).
package org.vudroid.pdfdroid.codec;

public class PdfContext {
}
