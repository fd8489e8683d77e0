/*
 * Holds a catalog read by Simple XML: ordered categories that carry journal infos, a separate list
 * of subscriptions and packs, and title, build name, position and version attributes. For the
 * journal tree it exposes the categories as its children, and schemes order by position. The
 * installed category is kept in the categories list and moved to its end whenever it is set.
 * createCopy and copyFrom copy categories through their own createCopy and sort them.
 * getFakeScheme builds a sample with two categories and two matching packs.
 */
package com.meldaro.kids.journal.entity;

import com.meldaro.kids.journal.ui.IJournalTreeComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Содержит категории и журналы в них.
 */
@Root(strict = false)
public class Scheme implements Comparable<Scheme>, IJournalTreeComponent {
    public static final String MAIN_CATEGORY_ID = "catgmain";
    public static final String PACKS_CATEGORY_ID = "catg0005";

    @ElementList
    public List<Category> categories;
    @ElementList
    public List<JournalInfo> subsAndPacks;

    @Attribute(required = false)
    public String buildName;

    /**
     * This field has no Simple annotation, so it is not read from or written to XML.
     */
    private Category installedCategory;

    @Attribute(required = false)
    public String title;

    @Attribute(required = false)
    public Integer position;

    /**
     * A document without the version attribute leaves the value at 0.
     */
    @Attribute(required = false)
    public Float version = 0f;

    /**
     * Both lists start empty, so adding and removing works on a newly built scheme.
     */
    public Scheme(String title, String buildName) {
        categories = new ArrayList<Category>();
        subsAndPacks = new ArrayList<JournalInfo>();
        this.title = title;
        this.buildName = buildName;
    }

    /**
     * The iterator's remove avoids a ConcurrentModificationException. Only category journal lists
     * are pruned; subsAndPacks is untouched.
     */
    public void removeSubscriptions() {
        for (Category category : categories) {
            Iterator<JournalInfo> iterator = category.journalsInfo.iterator();
            while (iterator.hasNext()) {
                JournalInfo ji = iterator.next();
                if (ji.isSubscription == Boolean.TRUE) {
                    iterator.remove();
                }
            }
        }
    }

    public Scheme() {
        this("Новая схема", "catalog.dat");
    }

    /**
     * Removing before adding keeps a single entry, placed last. Passing null clears the field but
     * leaves any earlier installed category in the list.
     */
    public void setInstalledCategory(Category installedCategory) {
        if (installedCategory != null){
            categories.remove(installedCategory);
        }
        this.installedCategory = installedCategory;
        if (installedCategory != null) {
            categories.add(installedCategory);
        }
    }

    public Category getInstalledCategory() {
        return installedCategory;
    }

    /**
     * Checks only subsAndPacks, comparing ids with equals.
     */
    public boolean hasSubscription(String subId) {
        for (JournalInfo ji : subsAndPacks) {
            if (ji.id.equals(subId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to the first category when none has the main id, and returns null when there are
     * no categories.
     */
    public Category getMainCategory(){
        for (Category category : categories) {
            if (MAIN_CATEGORY_ID.equals(category.id)){
                return category;
            }
        }
        return categories.isEmpty() ? null : categories.get(0);
    }

    /**
     * The scheme and the first category get position 1 and the second category gets 2 through
     * ++position. Each pack lists the same ids as one of the categories.
     */
    public static Scheme getFakeScheme() {
        Scheme scheme = new Scheme();
        Category category = new Category();
        int position = 1;
        scheme.position = position;
        category.position = position;
        category.id = "catg0001";
        category.title = "Журналы";
        category.addJournalsIds("0001", "0002", "0003", "0004", "0005", "0006");
        scheme.addCategory(category);
        category = new Category();
        category.position = ++position;
        category.id = "catg0002";
        category.title = "Фотожурналы";
        category.addJournalsIds("0012", "0013", "0014");
        scheme.addCategory(category);

        {
            JournalInfo ji = new JournalInfo();
            ji.id = "pack0001";
            ji.version = 0.1f;
            ji.title = "Сборник 'Журналы'";
            ji.category = "";
            ji.shortDescription = "Коротковатое описание для СБОРНИКА №1";
            ji.longDescription = "Super длиннющее придлиннющее описание для журнала номер 1, лдвафоывлджфаофывлджао ывфалдф прж ф";
            ji.price = "7";
            ji.addId(new Id("0001"));
            ji.addId(new Id("0002"));
            ji.addId(new Id("0003"));
            ji.addId(new Id("0004"));
            ji.addId(new Id("0005"));
            ji.addId(new Id("0006"));
            scheme.subsAndPacks.add(ji);
        }

        {
            JournalInfo ji = new JournalInfo();
            ji.version = 0.1f;
            ji.id = "pack0002";
            ji.title = "Сборник 'Фотожурналы'";
            ji.shortDescription = "Коротковатое описание для СБОРНИКА №2 из фотожурналов";
            ji.longDescription = "Super длиннющее придлиннющее описание для журнала номер 2, лдвафоывлджфаофывлджао ывфалдф прж ф";
            ji.price = "2";
            ji.category = "";
            ji.addId(new Id("0012"));
            ji.addId(new Id("0013"));
            ji.addId(new Id("0014"));
            scheme.subsAndPacks.add(ji);
        }
        return scheme;
    }

    public void addCategory(Category category) {
        categories.add(category);
    }

    /**
     * A category counts as non-empty when it has at least one journal; "my_lib" is always kept,
     * even if empty.
     */
    public List<Category> getNonEmptyCategories() {
        List<Category> list = new ArrayList<Category>();
        for (Category category : categories) {
            if ((category.journals != null && !category.journals.isEmpty()) || "my_lib".equals(category.id)) {
                list.add(category);
            }
        }
        return list;
    }

    /**
     * position must be non-null on both schemes, otherwise unboxing throws a NullPointerException.
     * The same applies to getPosition.
     */
    @Override
    public int compareTo(Scheme another) {
        return position.compareTo(another.position);
    }

    @Override
    public String toString() {
        return position + ". " + title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getChildCount() {
        return categories.size();
    }

    public int getIndexOfChild(Object child) {
        return categories.indexOf(child);
    }

    public Object getChild(int index) {
        return categories.get(index);
    }

    public boolean moveCategory(Category category, int newPosition) {
        return IPositionable.TreeUtils.moveElementInCollection(categories, category, newPosition);
    }

    public void removeCategory(Category category) {
        IPositionable.TreeUtils.removeAndUpdatePositions(categories, category);
    }

    @Override
    public IJournalComponent createCopy() {
        Scheme copy = new Scheme();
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

    /**
     * Copied categories are appended to any existing ones and not cleared first. subsAndPacks and
     * installedCategory are not copied.
     */
    @Override
    public void copyFrom(IJournalComponent copy) {
        if (!(copy instanceof Scheme)) {
            throw new IllegalArgumentException("Got " + copy.getClass() + ", expected Scheme");
        }
        Scheme scheme = (Scheme) copy;

        this.title = scheme.title;
        this.buildName = scheme.buildName;
        for (Category category : scheme.categories) {
            categories.add((Category) category.createCopy());
        }
        Collections.sort(this.categories);
        this.position = scheme.position;
        this.title = scheme.title;
        this.version = scheme.version;
    }

    /**
     * Returns the first match or null. categoryId itself must not be null.
     */
    public Category findCategoryById(String categoryId) {
        for (Category category : categories) {
            if (categoryId.equals(category.id)){
                return category;
            }
        }
        return null;
    }

    /**
     * Searches only the journal infos inside categories, not subsAndPacks.
     */
    public JournalInfo findInfoById(String id) {
        for (Category category : categories) {
            for (JournalInfo journalInfo : category.journalsInfo) {
                if (journalInfo.id.equals(id)){
                    return journalInfo;
                }
            }
        }
        return null;
    }

}
