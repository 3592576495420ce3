/*
 * Static helpers that turn Java-serialized byte blobs back into a list of media fields or an array
 * of phone numbers, and map booleans to 0/1 ints and back. The phone conversion reads a list of
 * PhoneNumber, converts each non-null entry into an EntryPhoneNumber with a type label, a fixed
 * country code and an area code without its leading zero. It then sorts the results and returns
 * them as an array, or null when there are none.
 */
package de.lanteto.android.database;

import de.lanteto.android.domain.DataDetailEntryMediaField;
import de.lanteto.android.domain.PhoneNumber;
import de.lanteto.android.result.SearchResultDataItem.EntryPhoneNumber;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class DatabaseUtilsV26 {
    
    /**
     * Reads exactly one object from the bytes and casts it. The cast checks only that it is an
     * ArrayList, not its element type. Bytes that are not a serialization stream raise
     * IOException.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<DataDetailEntryMediaField> convertByteArrayToMediaFields(byte[] mediaData) throws IOException, ClassNotFoundException {
        ObjectInputStream objInput = new ObjectInputStream(new ByteArrayInputStream(mediaData));
        return (ArrayList<DataDetailEntryMediaField>) objInput.readObject();        
    }
    
    /**
     * Returns null when the blob holds null, an empty list or only null entries. Otherwise it
     * returns a sorted, non-empty array.
     */
    @SuppressWarnings("unchecked")
    public static EntryPhoneNumber[] convertByteArrayToPhoneNumbers(byte[] phonesData) throws IOException, ClassNotFoundException {
        ObjectInputStream objInput = new ObjectInputStream(new ByteArrayInputStream(phonesData));
        ArrayList<PhoneNumber> phoneNumbers = (ArrayList<PhoneNumber>) objInput.readObject();
           
        ArrayList<EntryPhoneNumber> result = null;
        if (phoneNumbers != null && phoneNumbers.size() > 0) {
            result = new ArrayList<EntryPhoneNumber>(phoneNumbers.size());
            for (PhoneNumber number : phoneNumbers) {
                if (number != null) {
                    LogWrapper.d("DatabaseUpgrade", "Area: " + number.getArea() + " number: " + number.getNumber() + " line: " + number.getLine());
                    
                    EntryPhoneNumber recvNumber = new EntryPhoneNumber();
                    
                    // Codes 1 and 4, and any code not listed, all become "phone"; 2 becomes "fax"
                    // and 3 becomes "mobile".
                    switch (number.getType()) {
                        case 1:
                            recvNumber.type = "phone";
                            break;

                        case 2:
                            recvNumber.type = "fax";
                            break;

                        case 3:
                            recvNumber.type = "mobile";
                            break;   
                            
                        case 4:
                            recvNumber.type = "phone";
                            break;   

                        default:
                            // set all unknown types to phone
                            recvNumber.type = "phone";
                            break;
                    }
                    
                    // Every number gets country code 49, whatever the stored data says.
                    recvNumber.countryCode = "49";
                    // Strips one leading zero only: area "030" becomes "30", "0030" becomes "030",
                    // and "30" is kept. A null area throws here.
                    if (number.getArea().startsWith("0")) {
                        recvNumber.areaCode = number.getArea().substring(1);
                    } else {
                        recvNumber.areaCode = number.getArea();
                    }
                    // The dialled part comes from getLine; getNumber is only logged above.
                    recvNumber.number = number.getLine();
                    
                    result.add(recvNumber);
                }
            }
            
        } 

        // Also catches the case where the list was non-empty but every entry was null, which
        // leaves result empty.
        if (result != null && result.size() > 0 ) {
            Utils.sortPhoneNumbers(result);
            return result.toArray(new EntryPhoneNumber[result.size()]);
        }
        
        return null;
    }    
    
    
    /**
     * Only exactly 1 maps to true; 0, 2 and -1 all give false.
     */
    public static boolean convertIntToBoolean(int value) {
        return value == 1 ? true : false; 
    }
    
    public static int convertBooleanToInt(boolean value) {
        return value ? 1 : 0;
    }

}
