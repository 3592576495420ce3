/*
 * Renders a media entry's opening hours inside a panel that the constructor inflates once. Each
 * refreshData call clears the row container and rebuilds it from
 * getEntry().mediaEntry.openingHours. The format string picks the layout: a plain text list for
 * FLAT, a two-column table for COLUMN, or a day/time table for STRUCTURED. Optional free-text info
 * follows in every case. The whole panel is hidden when the entry has no media entry or no opening
 * hours, and the createTextView helpers supply the text views for list lines and the info text,
 * picking tablet or phone styles.
 */
package de.lanteto.android.activities.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DetailViewMediaBusinessHours extends DetailViewAbstract {

    private static final String TAG = "BusinessHours";

    /**
     * Root of the inflated panel; refreshData looks up the title and the row container inside it
     * on every call.
     */
    private View mView;

    DetailViewMediaBusinessHours(DetailActivityInterface activity) {
        super(activity);

        LogWrapper.d(TAG, "Constructor()");
        // Inflated without a parent and then handed to setContentView, so mView is the root that
        // all later findViewById calls search.
        this.mView = inflate(getContext(), R.layout.detail_view_businesshours, null);
        setContentView(mView);
    }

    /**
     * Builds a text view for one line, with the tablet or the standard content appearance
     * depending on Utils.useTabletLayout.
     */
    private TextView createTextView(String text) {
        LogWrapper.d(TAG, "createTextView(): " + text);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        if (Utils.useTabletLayout(getContext())) {
            LogWrapper.d(TAG, "text: " + text + " = MEDIUM");
            textView.setTextAppearance(getContext(), R.style.detailViewContentStandardTextAppearanceTablet);
        } else {
            LogWrapper.d(TAG, "text: " + text + " = STANDARD");
            textView.setTextAppearance(getContext(), R.style.detailViewContentStandardTextAppearance);
        }
        return textView;
    }

    /**
     * Variant used by refreshData: the given style is applied after the default from the
     * one-argument overload, so the given style replaces that default.
     */
    private TextView createTextView(String text, int style) {
        LogWrapper.d(TAG, "createTextView(): " + text + " " + style);
        TextView textView = createTextView(text);
        textView.setTextAppearance(getContext(), style);

        return textView;
    }

    private String formatTimeString(String timeStamp) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        if (timeStamp == null || timeStamp.length() == 0) {
            return timeStamp;
        }
        return simpleDateFormat.format(simpleDateFormat.parse(timeStamp));
    }

    @Override
    public void refreshData() {

        // No media entry means there is nothing to show, so the whole panel is collapsed instead
        // of showing a bare title.
        if (getEntry().mediaEntry == null) {
            setVisibility(GONE);

        } else {
            TextView text = (TextView) mView.findViewById(R.id.tvDetailViewBusinessHoursTitle);
            text.setVisibility(VISIBLE);
            if (Utils.useTabletLayout(getContext())) {
                text.setTextAppearance(getContext(), R.style.detailViewHeadlineBigTextAppearance);
            }

            LinearLayout rowContainer = (LinearLayout) mView.findViewById(R.id.llDetailViewBusinessHoursRows);
            // Clearing first keeps repeated refreshData calls from stacking a second copy of the
            // rows under the first.
            rowContainer.removeAllViews();
            if (getEntry().mediaEntry.openingHours == null) {
                setVisibility(GONE);
            } else {
                // Visibility is set again here because an earlier call may have collapsed the
                // panel.
                setVisibility(VISIBLE);

                // At most one of the three format branches runs, since format is compared against
                // three distinct values. An unknown format, or a null data array for the matched
                // format, adds no rows and leaves just the title and any info text.
                if (getEntry().mediaEntry.openingHours.format.equals("FLAT")
                        && getEntry().mediaEntry.openingHours.dataFlat != null) {

                    for (String row : getEntry().mediaEntry.openingHours.dataFlat) {
                        // Null lines are skipped; empty strings still add an empty text view.
                        if (row != null) {
                            if (Utils.useTabletLayout(getContext())) {
                                rowContainer.addView(createTextView(row, R.style.detailViewContentStandardTextAppearanceTablet));
                            } else {
                                rowContainer.addView(createTextView(row, R.style.detailViewContentSecondaryLevelTextAppearance));
                            }
                         }
                    }

                } else if (getEntry().mediaEntry.openingHours.format.equals("COLUMN")
                        && getEntry().mediaEntry.openingHours.dataColumn != null) {

                    TableLayout table = new TableLayout(getContext());
                    // Columns 2 and 3 of the inflated item rows are collapsed, so in this format
                    // only the first two cells take space.
                    table.setColumnCollapsed(2, true);
                    table.setColumnCollapsed(3, true);

                    for (SearchResultDataItem.OpeningHoursColumn column : getEntry().mediaEntry.openingHours.dataColumn) {
                        // An entry is shown when at least one of its two values is non-empty;
                        // entries with both values null or empty add no row.
                        if ((column.col1 != null && column.col1.length() > 0) || (column.col2 != null
                                && column.col2.length() > 0)) {

                            TableRow tableRow = (TableRow) inflate(getContext(),
                                    R.layout.detail_view_businesshours_item, null);
                            String englishDayOfWeek = column.col1;
                            // col1 is passed through Utils.englishShortToGermanLongWeekday. If
                            // that gives null or empty, the name cell keeps whatever the item
                            // layout put there.
                            String germanDayOfWeek = Utils.englishShortToGermanLongWeekday(englishDayOfWeek);
                            if (germanDayOfWeek != null && germanDayOfWeek.length() > 0) {
                                TextView txTextViewOpeningHoursDayName = (TextView) tableRow
                                        .findViewById(R.id.tvDetailViewBusinessHoursItemName);
                                txTextViewOpeningHoursDayName.setText(germanDayOfWeek + ":");
                                if (Utils.useTabletLayout(getContext())) {
                                    txTextViewOpeningHoursDayName.setTextAppearance(getContext(), R.style.detailViewContentStandardTextAppearanceTablet);
                                }
                            }

                            // Only the left value cell is filled in this format.
                            if (column.col2 != null && column.col2.length() > 0) {
                                TextView txViewValues = (TextView) tableRow
                                        .findViewById(R.id.tvDetailViewBusinessHoursItemValueLeft);
                                txViewValues.setText(column.col2);
                                if (Utils.useTabletLayout(getContext())) {
                                    txViewValues.setTextAppearance(getContext(), R.style.detailViewContentStandardTextAppearanceTablet);
                                }
                            }
                            table.addView(tableRow);
                        }

                    }
                    rowContainer.addView(table);
                }

                if (getEntry().mediaEntry.openingHours.format.equals("STRUCTURED")
                        && getEntry().mediaEntry.openingHours.dataStructured != null) {

                    // Unlike COLUMN, this table collapses no columns and adds a row for every
                    // structured entry, even one with no times at all.
                    TableLayout table = new TableLayout(getContext());

                    for (SearchResultDataItem.OpeningHoursStructured daySet : getEntry().mediaEntry.openingHours.dataStructured) {

                        // Each row is inflated detached, with a null parent, and then added to the
                        // table, so every entry gets a fresh copy of the item layout.
                        TableRow tableRow = (TableRow) inflate(getContext(), R.layout.detail_view_businesshours_item, null);

                        String englishDayOfWeek = daySet.dayOfWeek;
                        String germanDayOfWeek = Utils.englishShortToGermanLongWeekday(englishDayOfWeek);

                        TextView txTextViewOpeningHoursDayName = (TextView) tableRow
                                .findViewById(R.id.tvDetailViewBusinessHoursItemName);
                        if (germanDayOfWeek != null && germanDayOfWeek.length() > 0) {
                            txTextViewOpeningHoursDayName.setText(germanDayOfWeek + ":");
                        }
                        // Here the tablet style is applied to the name cell even when no day name
                        // was set.
                        if (Utils.useTabletLayout(getContext())) {
                            txTextViewOpeningHoursDayName.setTextAppearance(getContext(), R.style.detailViewContentStandardTextAppearanceTablet);
                        }

                        TextView txTextViewOpeningHoursItemFirstPart = (TextView) tableRow
                                .findViewById(R.id.tvDetailViewBusinessHoursItemValueLeft);
                        TextView txTextViewOpeningHoursItemPartSeperator = (TextView) tableRow
                                .findViewById(R.id.tvDetailViewBusinessHoursItemValueCenter);
                        TextView txTextViewOpeningHoursItemSecondPart = (TextView) tableRow
                                .findViewById(R.id.tvDetailViewBusinessHoursItemValueRight);

                        // Each half is built as begin plus " - end", and an end without a begin is
                        // dropped. For example, begin1 08:00, end1 12:00, begin2 14:00 and end2
                        // 18:00 give "08:00 - 12:00" & "14:00 - 18:00", while only begin1 09:00
                        // shows just "09:00".
                        String firstTime = "";
                        String secondTime = "";
                        if (daySet.begin1 != null && daySet.begin1.length() > 0) {
                            firstTime = daySet.begin1;
                            if (daySet.end1 != null && daySet.end1.length() > 0) {
                                firstTime += " - " + daySet.end1;
                            }
                        }
                        if (daySet.begin2 != null && daySet.begin2.length() > 0) {
                            secondTime = daySet.begin2;
                            if (daySet.end2 != null && daySet.end2.length() > 0) {
                                secondTime += " - " + daySet.end2;
                            }
                        }

                        if (firstTime.length() > 0) {
                            txTextViewOpeningHoursItemFirstPart.setText(firstTime);
                            if (Utils.useTabletLayout(getContext())) {
                                txTextViewOpeningHoursItemFirstPart.setTextAppearance(getContext(), R.style.detailViewContentStandardTextAppearanceTablet);
                            }
                        }
                        // The "&" separator is set only when both halves are non-empty. A day with
                        // only a second period therefore shows it in the right cell with an empty
                        // left cell and no separator.
                        if (firstTime.length() > 0 && secondTime.length() > 0) {
                            txTextViewOpeningHoursItemPartSeperator.setText("&");
                            if (Utils.useTabletLayout(getContext())) {
                                txTextViewOpeningHoursItemPartSeperator.setTextAppearance(getContext(), R.style.detailViewContentStandardTextAppearanceTablet);
                            }
                        }
                        if (secondTime.length() > 0) {
                            txTextViewOpeningHoursItemSecondPart.setText(secondTime);
                            if (Utils.useTabletLayout(getContext())) {
                                txTextViewOpeningHoursItemSecondPart.setTextAppearance(getContext(), R.style.detailViewContentStandardTextAppearanceTablet);
                            }
                        }
                        table.addView(tableRow);
                    }
                    rowContainer.addView(table);
                }

                // The info text is appended after any list or table whatever the format, and it is
                // the only content when no format branch added rows.
                if (getEntry().mediaEntry.openingHours.info != null) {
                    if (Utils.useTabletLayout(getContext())) {
                        rowContainer.addView(createTextView(getEntry().mediaEntry.openingHours.info, R.style.detailViewContentStandardTextAppearanceTablet));
                    } else {
                        rowContainer.addView(createTextView(getEntry().mediaEntry.openingHours.info, R.style.detailViewContentSecondaryLevelTextAppearance));
                    }
                }
            }
        }
    }

}
