/*
 * Gives items a position counted from 1. TreeUtils keeps every item's position equal to its list
 * index plus one after a move or a removal.
 */
package com.meldaro.kids.journal.entity;

import java.util.List;

public interface IPositionable {
    int getPosition();

    void setPosition(int position);

    class TreeUtils {

        /**
         * newPosition counts from 1. Returns false, changing nothing, when the element is not in
         * the list or the position is outside it.
         */
        public static <T extends IPositionable> boolean moveElementInCollection(List<T> list, T element, int newPosition) {
            if (!list.contains(element) || newPosition < 1 || newPosition > list.size()) {
                return false;
            }
            // Example: for [A, B, C], moving C to 1 removes it to give [A, B], inserts it at index
            // 0 to give [C, A, B], and then sets C=1, A=2, B=3.
            list.remove(element);
            list.add(newPosition - 1, element);
            updatePositions(list);
            return true;
        }

        public static <T extends IPositionable> void removeAndUpdatePositions(List<T> list, T element) {
            // Renumbers even when the element was not in the list, which also realigns positions
            // that were out of step.
            list.remove(element);
            updatePositions(list);
        }

        private static <T extends IPositionable> void updatePositions(List<T> list) {
            for (int i = 0; i < list.size(); i++) {
                // Positions are rewritten from list order rather than kept, so earlier gaps or
                // duplicates disappear.
                list.get(i).setPosition(i + 1);
            }
        }
    }
}
