/*
 * Shared date formats for parsing and display. ISO and DATE_TIME are single shared German-locale
 * SimpleDateFormat instances; the other two getters build a new instance with the default locale
 * on each call.
 */
package de.lorvenix.gba;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GbaDateFormatter {

    public static SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.GERMANY);

    public static SimpleDateFormat DATE_TIME = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);


    public static SimpleDateFormat getDisplayFormatter() {
        return new SimpleDateFormat("dd.MM.yyyy");
    }

    public static SimpleDateFormat getDisplayDateTimeFormatter() {
        return DATE_TIME;
    }

    public static SimpleDateFormat getDisplayDateTimeSecondFormatter() {
       return  new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    }

    /**
     * Expects the dd.MM.yyyy HH:mm pattern. A null or unparseable input is caught and returns
     * null.
     */
    public static Date parseEventDate(String theDate) {
        Date date = null;
        try {
            date = DATE_TIME.parse(theDate);
        }catch (Exception e){
            // unparseable dates yield null
        }
        return date;
    }
}
