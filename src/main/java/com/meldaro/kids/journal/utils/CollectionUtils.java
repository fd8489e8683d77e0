package com.meldaro.kids.journal.utils;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    /**
     * Returns a new list of the elements the predicate accepts, in their order.
     */
    public static <T> List<T> filter(List<T> list, IPredicate<T> predicate) {
        // The input list is left unchanged. An empty input gives a new empty list.
        List<T> result = new ArrayList<T>();
        for (T t : list) {
            if (predicate.apply(t)) {
                result.add(t);
            }
        }
        return result;
    }
}
