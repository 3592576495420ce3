/*
 * Shows a caller-supplied title and a list of text lines, one item per non-empty line.
 */
package de.lanteto.android.activities.detail;

import java.util.ArrayList;

public class DetailViewMediaGeneric extends DetailViewSimpleText {

    private String mTitle;
    private String[] mLines;

    public DetailViewMediaGeneric(final DetailActivityInterface activity, 
                                  final String title, final String[] lines) {
        super(activity);

        // Both fields are stored before refreshData runs, since that call happens inside the
        // constructor.
        mTitle = title;
        mLines = lines;
        refreshData();
    }

    @Override
    public String getTitle () {
        return mTitle;
    }

    @Override
    public ArrayList<Item> getItems() {
        ArrayList<Item> elements = new ArrayList<Item>();
        for (String line: mLines) {
            // Null and empty lines are skipped.
            if (line != null && line.length() > 0) {
                elements.add(new Item(line, null, -1, true));
            }
        }
        return elements;
    }

}
