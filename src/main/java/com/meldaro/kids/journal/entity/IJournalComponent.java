/*
 * Named, copyable catalog part; Category implements it.
 */
package com.meldaro.kids.journal.entity;

public interface IJournalComponent {
    IJournalComponent createCopy();

    void setName(String name);

    String getName();

    void copyFrom(IJournalComponent copy);
}
