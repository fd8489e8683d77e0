/*
 * One journal entry read by Simple XML. strict is off, so unknown XML is ignored; id is required
 * and everything else is optional. Missing numeric and boolean attributes default to 0 and false,
 * while isSubscription is a Boolean and stays null when absent. It is Serializable so it can
 * travel inside a Category in a page's saved state.
 */
package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A journal of the catalog. installed, hasUpdate and purchased are not in the XML: they are read
 * from the saved state when the catalog loads.
 */
@Root(strict = false)
public class JournalInfo implements Serializable {
    @Attribute
    public String id;
    /**
     * A stored installed version lower than this one marks the journal as having an update.
     */
    @Attribute(required = false)
    public float version;
    @Attribute(required = false)
    public String title;
    @Attribute(required = false)
    public String category;
    @Element(required = false)
    public String shortDescription;
    @Element(required = false)
    public String longDescription;
    @Attribute(required = false)
    public String price;
    @ElementList(required = false)
    public List<Id> ids = new ArrayList<Id>();
    @Attribute(required = false)
    public int numberOfPreviews;
    @Attribute(required = false)
    public String demo;
    @Attribute(required = false)
    public boolean isProgrammatical;
    @Attribute(required = false)
    public Boolean isSubscription;

    public boolean installed;
    public boolean hasUpdate;
    public boolean purchased;

    public void addId(Id id) {
        ids.add(id);
    }
}
