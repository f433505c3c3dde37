package com.fensalor.xml.soap;

/**
 * A namespace declaration: a prefix bound to a URI. The URI can be changed later, the prefix
 * cannot.
 */
public class Namespace {
    private String prefix;
    private String uri;

    public Namespace(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }
}
