/*
 * A journal component that also exposes its children by index, like a tree model node.
 */
package com.meldaro.kids.journal.ui;

import com.meldaro.kids.journal.entity.IJournalComponent;

public interface IJournalTreeComponent extends IJournalComponent {
    int getChildCount();

    int getIndexOfChild(Object child);

    Object getChild(int index);
}
