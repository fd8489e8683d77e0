/*
 * Wraps one required id attribute so it can be listed as an XML element; the no-argument
 * constructor lets Simple XML create it.
 */
package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;

import java.io.Serializable;

public class Id implements Serializable {
    @Attribute
    public String id;

    public Id() {
    }

    public Id(String id) {
        this.id = id;
    }
}
