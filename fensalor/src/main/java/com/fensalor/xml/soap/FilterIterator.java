/*
 * Yields only the source items that a subclass's accept approves, looking one match ahead; the
 * next field holds that look-ahead, with null meaning none fetched and END meaning the source is
 * spent, so later hasNext calls stop touching it.
 */
package com.fensalor.xml.soap;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class FilterIterator implements Iterator {

    private Iterator iterator;
    private Object next;

    private static final Object END = new Object();

    public FilterIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    protected abstract boolean accept(Object object);

    private Object nextMatch() {
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (accept(object))
                return object;
        }
        return END;
    }

    public boolean hasNext() {
        if (next == null)
            next = nextMatch();
        // With source a, b, c and only b accepted, hasNext consumes a and b and returns true;
        // after next hands back b, hasNext consumes c and stores END.
        return (next != END);
    }

    public Object next() {
        if (next == null)
            next = nextMatch();
        if (next == END)
            throw new NoSuchElementException();

        Object retval = next;
        next = null;
        return retval;
    }

    public void remove() {
        // once hasNext has fetched ahead, the source is past the item next returned
        if (next != null)
            throw new IllegalStateException();
        iterator.remove();
    }
}
