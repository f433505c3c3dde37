package com.fensalor.xml.ws.model;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The documents of one service: its primary WSDL and the documents it imports, each known by a
 * symbol. The primary WSDL has the symbol "wsdl".
 */
public class WsdlClosure {

    private URL primaryWsdl;

    private Map<String, URL> docs = new HashMap<String, URL>();

    // Keyed by the URL's external form: URL.equals may look host names up.
    private Map<String, String> symbols = new HashMap<String, String>();

    public WsdlClosure(URL primaryWsdl) {
        this.primaryWsdl = primaryWsdl;
        addDoc("wsdl", primaryWsdl);
    }

    /**
     * Adds a document that the primary WSDL imports, directly or through another document.
     */
    public void addDoc(String symbol, URL doc) {
        docs.put(symbol, doc);
        symbols.put(doc.toExternalForm(), symbol);
    }

    public URL getPrimaryWsdl() {
        return primaryWsdl;
    }

    /**
     * Returns the document with this symbol, or null.
     */
    public URL getDoc(String symbol) {
        return docs.get(symbol);
    }

    /**
     * Returns the symbol of the document at this URL, or null.
     */
    public String getSymbol(URL doc) {
        return symbols.get(doc.toExternalForm());
    }
}
