/*
 * Holds a page's drag pairs, read from inline pair children of a pairs element, and finds the pair
 * that involves a given element.
 */
package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "pairs")
public class ElementsPairsList {
    @ElementList(inline = true, entry = "pair", required = false)
    public List<DragPair> pairs = new ArrayList<DragPair>();

    public List<DragPair> getPairs() {
        return pairs;
    }

    public int getPairsCount() {
        return pairs.size();
    }

    /**
     * The first pair whose first or second is the element's position, or null.
     */
    public ElementsPair getPairForElement(PageElement element) {
        // Checks pairs in list order, so when an element's position appears in several pairs, only
        // the first is returned.
        for (DragPair pair : pairs) {
            if (pair.first == element.position || pair.second == element.position) {
                return pair;
            }
        }
        return null;
    }
}
