/*
 * Holds display constants and the address and date formatting helpers. The date, time and address
 * patterns are mutable statics with US-style defaults. initLocalizationFormat replaces them, so
 * any formatting done after that call follows the new culture. getFullAddress puts the street line
 * from getAddressStreet in front of the city/state/zip line from getAddress. Each helper strips
 * the commas that empty parts leave behind.
 */
package com.draderio;

import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.LocalizationInfo;
import com.draderio.core.entity.State;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public abstract class UI {

    public static final String TEXT_TRUE = "true";
    public static final String TEXT_FALSE = "false";
    public static String DEFAULT_COUNTRY = "US";
    public static DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    public static DateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
    public static DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.ENGLISH);
    public static String ADDRESS_DETAILS = "%s, %s %s";

    /**
     * All three date formats are rebuilt, always with Locale.ENGLISH. The combined format is the
     * date pattern, a space, then the time pattern. The address pattern changes only for the four
     * cultures listed, and any other culture keeps the pattern that was set before. Under en-AU,
     * %S upper-cases the city.
     */
    public static void initLocalizationFormat(LocalizationInfo localizationInfo) {
        DATE_FORMAT = new SimpleDateFormat(localizationInfo.getShortDatePattern(), Locale.ENGLISH);
        TIME_FORMAT = new SimpleDateFormat(localizationInfo.getShortTimePattern(), Locale.ENGLISH);
        DATE_TIME_FORMAT = new SimpleDateFormat(localizationInfo.getShortDatePattern() + " " + localizationInfo.getShortTimePattern(), Locale.ENGLISH);
        if ("en-US".equals(localizationInfo.getLocalCulture())) {
            ADDRESS_DETAILS = "%s, %s %s";
        } else if ("en-CA".equals(localizationInfo.getLocalCulture())) {
            ADDRESS_DETAILS = "%s %s %s";
        } else if ("en-AU".equals(localizationInfo.getLocalCulture())) {
            ADDRESS_DETAILS = "%S %s %s";
        } else if ("en-NZ".equals(localizationInfo.getLocalCulture())) {
            ADDRESS_DETAILS = "%s %s %s";
        }
    }

    public static String getAddress(String city, String stateId) {
        return getAddress(city, stateId, null);
    }

    public static String getAddress(String city, State state) {
        return getAddress(city, state != null ? state.getId() : null, null);
    }

    /**
     * city must be non-null, and a null zip becomes empty. The state code is empty when stateId is
     * empty or matches no state. With "%s, %s %s", city Austin and a state coded TX format to
     * "Austin, TX ", which trims to "Austin, TX". An empty city gives ", TX 78701": the leading
     * comma is removed first, then the trim drops the space.
     */
    public static String getAddress(String city, String stateId, String zip) {
        String stateCode = StringUtils.isEmpty(stateId) || ConfigInfo.getStateById(stateId) == null ? "" : ConfigInfo.getStateById(stateId).getCode();
        String address = String.format(ADDRESS_DETAILS, city.trim(), stateCode.trim(), zip == null ? "" : zip.trim());
        address = StringUtils.removeStart(address, ",");
        address = StringUtils.trim(address);
        address = StringUtils.removeEnd(address, ",");
        return address;
    }

    /**
     * Both arguments must be non-null. address2 is appended after ", " only when it has non-blank
     * text, and it is appended untrimmed. For example, "12 Oak St" and "Apt 4" give "12 Oak St,
     * Apt 4".
     */
    public static String getAddressStreet(String address1, String address2) {
        String addressStreet = address1;
        if (!StringUtils.isEmpty(address2.trim())) {
            addressStreet += ", " + address2;
        }
        return addressStreet.trim();
    }

    /**
     * The trim must come before removeEnd. With an empty city line, "12 Oak St, " trims to "12 Oak
     * St," and then loses the comma. With an empty street, the leading comma is removed first.
     */
    public static String getFullAddress(String address1, String address2, String city, String stateId, String zip) {
        String address = getAddress(city, stateId, zip);
        address = getAddressStreet(address1, address2) + ", " + address;
        address = StringUtils.removeStart(address, ",");
        address = StringUtils.trim(address);
        address = StringUtils.removeEnd(address, ",");
        return address;
    }

    public static DateFormat UTC_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public static DateFormat DROPBOX_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    public static DateFormat SKYDRIVE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    public static DateFormat BOX_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static int RESULT_OK = 1;
    public static int RESULT_CANCELED = 2;
    public static int RESULT_ERROR = 3;
    public static int ASC = 1;
    public static String ASC_TEXT = "asc";
    public static int DSC = 2;
    public static String DSC_TEXT = "desc";

    public static int INVALID_ID = -1;

    public static final String ORIENTATION_CHANGE_POP_UP = "com.draderio.ORIENTATION_CHANGE_POP_UP";

    public static String EMAIL_REGEXP = "^[a-zA-Z0-9._%+-]+@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,4}$";

    public static String WEB_URL_REGEXP = "^http://[a-zA-Z0-9-_]+((\\.|/)[a-zA-Z0-9-_]+)+$";

    /**
     * Matches a 5-digit code with an optional -4 extension. It also matches a letter-digit-letter,
     * digit-letter-digit code, with optional spaces between the halves.
     */
    public static String ZIP_REGEXP =
            "(^\\d{5}(-\\d{4})?$)|(^[ABCEGHJKLMNPRSTVXYabceghjklmnprstvxy]{1}\\d{1}[ABCEGHJKLMNPRSTVWXYZabceghjklmnprstvxyz]{1} *\\d{1}[ABCEGHJKLMNPRSTVWXYZabceghjklmnprstvxyz]{1}\\d{1}$)";

    public static String HTTP = "http://";

    public static String DOCU_SIGN = "DocuSign";

    public static String LOGIN_REG_EXP = "^[a-zA-Z0-9._%+-]+@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z0-9.~$]+$";
    /**
     * Same as LOGIN_REG_EXP, except that the final part may also contain a colon.
     */
    public static String LOGIN_REG_EXP_TEST = "^[a-zA-Z0-9._%+-]+@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z0-9.~$:]+$";

}
