/*
 * Catalog category read by Simple XML from the scheme, with id required and title, position,
 * journal ids and journal infos optional. position orders categories through compareTo and is
 * renumbered through IPositionable; the tree methods expose journalsInfo as the children. copyFrom
 * and createCopy copy the lists, but the JournalInfo objects in them are shared. isMain has no
 * annotation, so it is not read from XML and stays false until set.
 */
package com.meldaro.kids.journal.entity;

import com.meldaro.kids.journal.ui.IJournalTreeComponent;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A catalog tab: the ids of its journals and their infos, ordered by position.
 */
@Root(strict = false)
public class Category implements Serializable, Comparable<Category>, IPositionable, IJournalTreeComponent {
    @Attribute
    public String id;
    @Attribute(required = false)
    public String title;
    @Attribute(required = false)
    public int position;
    @ElementList(entry = "id", required = false)
    public List<String> journals = new ArrayList<String>();
    @ElementList(required = false)
    public List<JournalInfo> journalsInfo = new ArrayList<JournalInfo>();

    /**
     * Set on the scheme's main category when the catalog loads; its page shows the banner.
     */
    public boolean isMain;

    public void addJournalsIds(String... ids) {
        Collections.addAll(journals, ids);
    }

    @Override
    public int compareTo(Category another) {
        // Ascending: position 1 sorts before 2, and equal positions compare as 0.
        return Integer.valueOf(position).compareTo(another.position);
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getChildCount() {
        return journalsInfo.size();
    }

    @Override
    public int getIndexOfChild(Object child) {
        // JournalInfo does not override equals, so only the same object is found; anything else
        // gives -1.
        return journalsInfo.indexOf(child);
    }

    @Override
    public Object getChild(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
        return journalsInfo.get(index);
    }

    @Override
    public IJournalComponent createCopy() {
        Category copy = new Category();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public void setName(String name) {
        title = name;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public void copyFrom(IJournalComponent copy) {
        // Only a Category can be copied in; anything else throws IllegalArgumentException before
        // any field changes.
        if (!(copy instanceof Category)) {
            throw new IllegalArgumentException("Got " + copy.getClass() + ", expected Category");
        }
        Category category = (Category) copy;
        id = category.id;
        title = category.title;
        position = category.position;
        isMain = category.isMain;
        // New lists, so adding to or removing from the copy leaves the source's lists alone, while
        // flags changed on a shared JournalInfo show in both.
        journals = new ArrayList<String>(category.journals);
        journalsInfo = new ArrayList<JournalInfo>(category.journalsInfo);
    }
}
