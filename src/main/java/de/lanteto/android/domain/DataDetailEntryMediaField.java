package de.lanteto.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class to store the variable data from the category MediaField of the details result
 * The variable data contains following inline information:
 * 0 Label
 * 1 Type
 * 2 Count
 * 3..* the current data lines
 * 
 */
public class DataDetailEntryMediaField implements Serializable {


    /**
     * Codes found in the second "~" field of a data line; they are compared as strings, not
     * numbers.
     */
    public static final String TYPE_SLOGAN = "0";
    public static final String TYPE_TRADES = "1";
    public static final String TYPE_LINKS = "2";
    public static final String TYPE_CARDS = "3";
    public static final String TYPE_OPENING_1 = "4";
    public static final String TYPE_OPENING_2 = "5";
    public static final String TYPE_OPENING_3 = "6";
    public static final String TYPE_ADDITIONAL_INFO = "7";
    
    public static final long serialVersionUID = 987654321L;

    private String type;
    private String label;
    private int count;
    private ArrayList<String> data;

    /**
     * 
     * @param label
     *            the label of the media field 
     * @param type
     *            the type of the media field 
     * @param count
     *            the number of data lines
     * @param data
     *            the data lines
     */
    public DataDetailEntryMediaField(String label, String type, int count, ArrayList<String> data) {
        this.data = new ArrayList<String>();
        this.label = label;
        this.type = type;
        this.count = count;
        this.data = data;
    }

    public DataDetailEntryMediaField() {
        this.data = new ArrayList<String>();
    }
    
    public void fromString(String dataLine) {
        // Splitting on "~" with limit -1 keeps trailing empty fields. For example, "a~0~2~x~"
        // gives five elements, the last one "".
        String lineSeperator = "\\~";
        String detailItemsArray[] = dataLine.split(lineSeperator, -1);
        
        // Fewer than three fields marks the entry as broken: type becomes null and count is left
        // unchanged.
        if (detailItemsArray.length < 3) {
            this.label = "Broken Data";
            this.type = null;
        }
        else {
            this.label = detailItemsArray[0];
            this.type = detailItemsArray[1];
            // A non-numeric count field throws NumberFormatException.
            this.count = Integer.parseInt(detailItemsArray[2]);
            
            if (this.count > 0) {
                // The list always gets exactly count entries appended. Missing lines are padded
                // with "" and extra fields are ignored. For example, "Hours~4~2~Mo-Fr" gives data
                // ["Mo-Fr", ""]. Repeated calls append to the same list.
                for (int i = 0; i < this.count; i++) {
                    if (detailItemsArray.length > (i + 3)) {
                        this.data.add(detailItemsArray[i + 3]);
                    } else {
                        this.data.add("");
                    }
                }
            }
        }
    }

    /**
     * 
     * @return count
     */
    public int getCount() {
        return this.count;
    }

    /**
     * 
     * @return data
     */
    public ArrayList<String> getData() {
        return this.data;
    }

    /**
     * 
     * @return the lable of the media field
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * 
     * @return the type of the media field
     */
    public String getType() {
        return this.type;
    }
}
