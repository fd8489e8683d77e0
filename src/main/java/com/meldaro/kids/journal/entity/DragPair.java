/*
 * Adds optional attributes to the two required positions. Missing boolean attributes stay false,
 * but renewable is a Boolean and stays null when absent, so absent can be told from false.
 */
package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A piece (first) and the target it is dropped on (second).
 */
@Root(name = "pair")
public class DragPair extends ElementsPair {
    @Attribute(required = false)
    public boolean drawShadow;
    @Attribute(required = false)
    public boolean drawOnDrop;
    @Attribute(required = false)
    public boolean putInside;
    @Attribute(required = false)
    public Boolean renewable;
    @Attribute(required = false)
    public String targetImage;
    @Attribute(required = false)
    public String playSound;
}
