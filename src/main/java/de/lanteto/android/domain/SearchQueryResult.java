/*
 * Declares an empty result type with no fields or methods.
 */
package de.lanteto.android.domain;

public class SearchQueryResult {
}
