/*
 * Each inline e child becomes an Integer in document order; with no children the list stays the
 * empty one made here.
 */
package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Element positions, e.g. &lt;list&gt;&lt;e&gt;1&lt;/e&gt;&lt;e&gt;2&lt;/e&gt;&lt;/list&gt;.
 */
@Root(name = "list")
public class ElementsList {
    @ElementList(inline = true, entry = "e", required = false)
    public List<Integer> elements = new ArrayList<Integer>();

    public List<Integer> getElements() {
        return elements;
    }
}
