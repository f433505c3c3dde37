package com.fensalor.xml.soap;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator with nothing in it. It holds no state, so one instance is shared.
 */
public class EmptyIterator implements Iterator {

    private static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator() {
    }

    public static Iterator iterator() {
        return INSTANCE;
    }

    public boolean hasNext() {
        return false;
    }

    public Object next() {
        throw new NoSuchElementException();
    }

    /**
     * next never returns an element, so there is never one to remove.
     */
    public void remove() {
        throw new IllegalStateException();
    }
}
