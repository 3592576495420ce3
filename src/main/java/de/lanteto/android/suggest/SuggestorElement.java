/*
 * One dropdown row that inflates its own view.
 */
package de.lanteto.android.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface SuggestorElement
{
    View getView(Context context, LayoutInflater inflater);
}
