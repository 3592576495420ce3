package de.lanteto.android.events;

import de.lanteto.android.result.ResultListEntry;

import java.util.ArrayList;

/**
 * Result list entry holding the display data of an event search result.
 * 
 */
public class ResultListEventEntry extends ResultListEntry {

    private int mDataIndex;
    private String mTitle;
    private String mImageUrl;
    private String mEventType;
    private ArrayList<EventDurationSet> mDurationSets;
    /**
     * Counts the lines written by the current getDuration call and is reset at its start, so calls
     * on one entry must not interleave.
     */
    private int mLineCounter;

    /**
     * Construct this final class.
     *
     * @param dataIndex Data index of the event in search response data list
     * @param searchResultItem Search result event item
     */
    public ResultListEventEntry(int dataIndex, final SearchResultEventItemAbstract searchResultItem) {

        mDataIndex = dataIndex;

        mTitle = searchResultItem.getTitle();
        mImageUrl = searchResultItem.getImageUrl();
        mEventType = searchResultItem.getEventType();
        mDurationSets = searchResultItem.getDurationSets();
    }

    /**
     * Append the string to the given string buffer and check, if the maximum
     * number of lines is reached.
     * 
     * @param string The string which should be appended
     * @param linesMax Allowed maximum number of lines
     * @param stringBuffer The string buffer
     * @return Returns true, if maximum number of lines is already reached
     */
    private boolean addToStringBufferAndAddEllipsizeEnd(final String string, final int linesMax, StringBuffer stringBuffer) {

        // The line counts even when the string is empty, as with the blank separator between
        // duration sets.
        stringBuffer.append(string);

        mLineCounter++;
        if (mLineCounter >= linesMax) {

            stringBuffer.append(" ...");
            return true;
        } else {

            stringBuffer.append("\n");
            return false;
        }
    }

    public int getDataIndex() {
        return mDataIndex;
    }

    /**
     * Returns a string containing the times of event durations. Limit output
     * to a number of lines.
     * 
     * @param linesMax Maximum lines in the string
     * @return String with event durations
     */
    public String getDuration(final int linesMax) {

        StringBuffer stringBuffer = new StringBuffer();

        mLineCounter = 0;
        for (EventDurationSet eventDurationSet : mDurationSets) {

            // "Kino" entries ignore linesMax. A blank line stands between dates; each date is
            // followed by a blank line and its start times joined by ", ".
            if (mEventType.equalsIgnoreCase("Kino")) {

                if (stringBuffer.length() > 0) {

                    stringBuffer.append("\n\n");
                }
                stringBuffer.append(eventDurationSet.startDate + "\n\n");

                for (int timeIndex = 0; timeIndex < eventDurationSet.durationTimeSets.size(); timeIndex++) {

                    stringBuffer.append(eventDurationSet.durationTimeSets.get(timeIndex).startTime);
                    if (timeIndex < eventDurationSet.durationTimeSets.size() - 1) {

                        stringBuffer.append(", ");
                    }
                }
            } else {

                String startEndDate = eventDurationSet.startDate;
                // A set counts as one date when the end date equals the start date or is empty.
                // startDate must not be null.
                boolean hasOneDateOnly = eventDurationSet.startDate.equals(eventDurationSet.endDate) || "".equals(eventDurationSet.endDate);
                if (!hasOneDateOnly && eventDurationSet.endDate != null) {

                    startEndDate += " - " + eventDurationSet.endDate;
                }
                if (addToStringBufferAndAddEllipsizeEnd(startEndDate, linesMax, stringBuffer)) {

                    return stringBuffer.toString();
                }

                // display one or more durations for a start date/end date set
                for (int durationIndex = 0; durationIndex < eventDurationSet.durationTimeSets.size(); durationIndex++) {

                    EventDurationTimeSet eventDurationTimeSet = eventDurationSet.durationTimeSets.get(durationIndex);

                    // Single-date sets list their times. Multi-date sets list schedule, note and
                    // admission text, each on its own line.
                    if (hasOneDateOnly) {

                        String startEndTime = eventDurationTimeSet.startTime;
                        // Example: start "20:00" and end "22:00" give "20:00 - 22:00". A missing
                        // end time, or one equal to the start, shows only the start.
                        if (eventDurationTimeSet.endTime != null && !eventDurationTimeSet.startTime.equals(eventDurationTimeSet.endTime)) {

                            startEndTime += " - " + eventDurationTimeSet.endTime;
                        }
                        if (addToStringBufferAndAddEllipsizeEnd(startEndTime, linesMax, stringBuffer)) {

                            return stringBuffer.toString();
                        }
                    } else {

                        if (eventDurationTimeSet.schedule != null) {

                            if (addToStringBufferAndAddEllipsizeEnd(eventDurationTimeSet.schedule, linesMax, stringBuffer)) {

                                return stringBuffer.toString();
                            }
                        }
                        if (eventDurationTimeSet.scheduleNote != null) {

                            if (addToStringBufferAndAddEllipsizeEnd(eventDurationTimeSet.scheduleNote, linesMax, stringBuffer)) {

                                return stringBuffer.toString();
                            }
                        }
                        if (eventDurationTimeSet.admission != null) {

                            if (addToStringBufferAndAddEllipsizeEnd(eventDurationTimeSet.admission, linesMax, stringBuffer)) {

                                return stringBuffer.toString();
                            }
                        }
                    }
                }

                // Blank line between duration sets. It counts toward linesMax.
                if (addToStringBufferAndAddEllipsizeEnd("", linesMax, stringBuffer)) {

                    return stringBuffer.toString();
                }
            }
        }

        return stringBuffer.toString();
    }

    public String getEventType() {
        return mEventType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public int getItemType() {
        return 6;
    }

    public String getTitle() {
        return mTitle;
    }
}
