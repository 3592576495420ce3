/*
 * Declares an empty class with no fields or methods.
 */
package de.lanteto.android.utils;

public class Colors {

}
