/*
 * Declares a class with no fields or methods of its own.
 */
package com.meldaro.kids.journal.catalog;

public class MessagingService {
}
