/*
 * Plain JUnit tests of the Scheme catalog model. They cover parsing catalog XML with Simple XML's
 * Persister, filtering out categories without journals while keeping the installed library
 * category, choosing the main category, and searching journals and packs. They also cover removing
 * subscriptions, copying, and moving or removing categories with positions renumbered from 1. The
 * category helper builds a category whose journal ids and JournalInfo entries match one for one,
 * so each check controls exactly which journals a category holds.
 */
package com.meldaro.kids.journal.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

import java.util.Arrays;
import java.util.Collections;

public class SchemeTest {

    private static Category category(String id, int position, String... journals) {
        Category category = new Category();
        category.id = id;
        category.position = position;
        // Ids and info objects are added in the same order, so index i of each list describes the
        // same journal.
        category.addJournalsIds(journals);
        for (String journal : journals) {
            JournalInfo info = new JournalInfo();
            info.id = journal;
            category.journalsInfo.add(info);
        }
        return category;
    }

    @Test
    public void readsCatalogXml() throws Exception {
        Scheme scheme = new Persister().read(Scheme.class,
                "<scheme title='t'><categories><category id='catg0001' title='One' position='2'>"
                        + "<journals><id>0001</id></journals><journalsInfo>"
                        + "<journalInfo id='0001' version='1.5' price='0' numberOfPreviews='2' demo='d' isSubscription='true'>"
                        + "<shortDescription>short</shortDescription><longDescription>long</longDescription></journalInfo>"
                        + "</journalsInfo></category></categories>"
                        + "<subsAndPacks><journalInfo id='pack'><ids><id id='0001'/></ids></journalInfo></subsAndPacks></scheme>");

        // The scheme element has no version attribute, so the field keeps its default of 0.
        assertEquals(0f, scheme.version, 0);
        Category category = scheme.findCategoryById("catg0001");
        assertEquals("One", category.getName());
        assertEquals(2, category.getPosition());
        // Journal ids come from the nested journals id elements.
        assertEquals(Arrays.asList("0001"), category.journals);
        JournalInfo info = scheme.findInfoById("0001");
        assertEquals(1.5f, info.version, 0);
        assertEquals("long", info.longDescription);
        assertEquals(2, info.numberOfPreviews);
        assertEquals(Boolean.TRUE, info.isSubscription);
        // Packs are parsed from subsAndPacks, with each contained journal given as an id
        // attribute.
        assertEquals("0001", scheme.subsAndPacks.get(0).ids.get(0).id);
    }

    @Test
    public void nonEmptyCategoriesKeepMyLibrary() {
        Scheme scheme = new Scheme();
        Category full = category("a", 1, "0001");
        Category noJournals = category("b", 2);
        // A null journals list is treated like an empty one.
        noJournals.journals = null;
        scheme.addCategory(full);
        scheme.addCategory(noJournals);
        scheme.addCategory(category("c", 3));
        Category myLib = category("my_lib", 4);
        scheme.setInstalledCategory(myLib);

        // Only the category with journals survives, followed by the library category even though
        // the library has no journals.
        assertEquals(Arrays.asList(full, myLib), scheme.getNonEmptyCategories());
        scheme.setInstalledCategory(null);
        // Clearing the installed category leaves no null entry behind in categories.
        assertFalse(scheme.categories.contains(null));
    }

    @Test
    public void mainCategoryFallsBackToFirst() {
        Scheme scheme = new Scheme();
        // An empty scheme has no main category.
        assertNull(scheme.getMainCategory());
        Category first = category("a", 1);
        scheme.addCategory(first);
        assertSame(first, scheme.getMainCategory());
        Category main = category(Scheme.MAIN_CATEGORY_ID, 2);
        // A category with MAIN_CATEGORY_ID takes over even when it is added after the others.
        scheme.addCategory(main);
        assertSame(main, scheme.getMainCategory());
    }

    @Test
    public void findersSearchOnlyTheirOwnLists() {
        Scheme scheme = Scheme.getFakeScheme();
        // Puts pack0002 into a category's info list as well; findInfoById finds it there, while
        // pack0001, which sits only in subsAndPacks, is not found.
        scheme.findCategoryById("catg0001").journalsInfo.add(scheme.subsAndPacks.get(1));

        assertSame(scheme.subsAndPacks.get(1), scheme.findInfoById("pack0002"));
        assertNull(scheme.findInfoById("pack0001"));
        assertNull(scheme.findCategoryById("none"));
        // hasSubscription answers true for pack0001 and false for the plain journal 0001.
        assertTrue(scheme.hasSubscription("pack0001"));
        assertFalse(scheme.hasSubscription("0001"));
    }

    @Test
    public void removeSubscriptionsLeavesPacksAndOtherJournals() {
        Scheme scheme = Scheme.getFakeScheme();
        // Three journals: sub flagged as a subscription, plain keeping its default flag, and no
        // flagged false.
        Category category = category("a", 3, "sub", "plain", "no");
        category.journalsInfo.get(0).isSubscription = true;
        category.journalsInfo.get(2).isSubscription = false;
        scheme.addCategory(category);

        scheme.removeSubscriptions();

        // Only the flagged journal is removed; a default flag and an explicit false both stay, and
        // the two packs are untouched.
        assertEquals(2, category.journalsInfo.size());
        assertEquals("plain", category.journalsInfo.get(0).id);
        assertEquals(2, scheme.subsAndPacks.size());
    }

    @Test
    public void copyIsSortedAndIndependent() {
        Scheme scheme = Scheme.getFakeScheme();
        // Reversing the order and adding a library at position 0 checks that the copy sorts again
        // by position.
        Collections.reverse(scheme.categories);
        scheme.setInstalledCategory(category("my_lib", 0));

        Scheme copy = (Scheme) scheme.createCopy();

        // Positions 0, 1 and 2 give the library, then catg0001, then catg0002.
        assertEquals("my_lib", copy.categories.get(0).id);
        assertEquals("catg0001", copy.categories.get(1).id);
        assertEquals("catg0002", copy.categories.get(2).id);
        assertNotSame(scheme.categories.get(0), copy.categories.get(2));
        // The copy keeps the library only as an ordinary category, not as its installed category,
        // and carries no packs.
        assertNull(copy.getInstalledCategory());
        assertTrue(copy.subsAndPacks.isEmpty());
        // Clearing the copy's journal list leaves the original's six ids, so the lists are not
        // shared.
        copy.categories.get(1).journals.clear();
        assertEquals(6, scheme.findCategoryById("catg0001").journals.size());
    }

    @Test
    public void moveAndRemoveRenumberPositionsFromOne() {
        Scheme scheme = Scheme.getFakeScheme();
        Category third = category("c", 3);
        scheme.addCategory(third);

        // Moving c from position 3 to 1 shifts the others down, catg0001 to 2 and catg0002 to 3.
        assertTrue(scheme.moveCategory(third, 1));
        assertEquals(Arrays.asList("c", "catg0001", "catg0002"),
                Arrays.asList(scheme.categories.get(0).id, scheme.categories.get(1).id, scheme.categories.get(2).id));
        assertEquals(3, scheme.findCategoryById("catg0002").position);
        // Position 4 lies past the three categories, and a category not in the scheme cannot move;
        // both return false.
        assertFalse(scheme.moveCategory(third, 4));
        assertFalse(scheme.moveCategory(category("x", 1), 1));

        // Removing the first category renumbers the rest back to 1 and 2.
        scheme.removeCategory(third);
        assertEquals(1, scheme.findCategoryById("catg0001").position);
        assertEquals(2, scheme.findCategoryById("catg0002").position);
    }
}
