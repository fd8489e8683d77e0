/*
 * A test on one value; CollectionUtils.filter keeps values passing it.
 */
package com.meldaro.kids.journal.utils;

public interface IPredicate<T> {
    boolean apply(T t);
}
