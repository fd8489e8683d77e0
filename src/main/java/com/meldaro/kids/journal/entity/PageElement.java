package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An element of a page: its image and sound are entries of the journal archive, its geometry is
 * in pixels of the device the page was designed for.
 */
@Root(name = "element", strict = false)
public class PageElement {
    /**
     * Order of the element on its page, as given in the page XML.
     */
    @Attribute
    public int position;
    @Attribute(required = false)
    public String name;
    /**
     * Hex without "#", e.g. "FF0000".
     */
    @Attribute(required = false)
    public String fontColor;
    @Attribute(required = false)
    public String image;
    @Attribute(required = false)
    public String sound;
    /**
     * Required, like y, width and height. It is multiplied by the page's xPix or yPix and rounded
     * when the element view is laid out.
     */
    @Attribute
    public int x;
    @Attribute
    public int y;
    @Attribute
    public int width;
    @Attribute
    public int height;
}
