/*
 * Both positions are required attributes, so reading XML that lacks either fails.
 */
package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;

/**
 * Two element positions.
 */
public class ElementsPair {
    @Attribute
    public int first;
    @Attribute
    public int second;
}
