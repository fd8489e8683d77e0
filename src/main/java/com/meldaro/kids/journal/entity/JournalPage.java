package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a journal archive (page_1.xml, page_2.xml, ...). type is "dragNDrop" or "draw".
 */
@Root(name = "page", strict = false)
public class JournalPage {
    @Attribute
    public String type;
    @ElementList(required = false)
    public List<PageElement> elements = new ArrayList<PageElement>();
    @ElementList(required = false)
    public List<Property> properties = new ArrayList<Property>();

    public List<PageElement> getElements() {
        return elements;
    }

    /**
     * Returns null when the page has no property with this name.
     */
    public Object getProperty(String key) {
        // Names are matched exactly, and the first property with the name wins.
        for (Property property : properties) {
            if (key.equals(property.name)) {
                return property.value;
            }
        }
        return null;
    }

    /**
     * A named value, written as one typed child, e.g. &lt;property name="draw_ZONE"&gt;&lt;int&gt;3&lt;/int&gt;&lt;/property&gt;.
     */
    @Root(name = "property")
    public static class Property {
        @Attribute
        public String name;
        /**
         * The child's tag picks the type, so value is an ElementsPairsList, ElementsList, Float,
         * String or Integer, and callers must cast to match.
         */
        @ElementUnion({
                @Element(name = "pairs", type = ElementsPairsList.class),
                @Element(name = "list", type = ElementsList.class),
                @Element(name = "float", type = Float.class),
                @Element(name = "string", type = String.class),
                @Element(name = "int", type = Integer.class)
        })
        public Object value;
    }
}
