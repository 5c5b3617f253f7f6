/*
 * Turns a JSON primitive into a Date: numbers pass straight through as epoch milliseconds, while
 * strings must fully match the pattern, are assembled field by field in a UTC calendar and are
 * then shifted by any explicit offset.
 */
package com.dalvoza.restapi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's ISO-8601 date-times (up to seven fraction digits, an optional zone, UTC when
 * none) and numeric epoch milliseconds. Blank or unreadable values read as null.
 */
final class DateDeserializer implements JsonDeserializer<Date>
{
    static final DateDeserializer INSTANCE = new DateDeserializer();

    /**
     * Groups 1 to 3 hold the date, 4 to 6 the optional hour, minute and second, 7 the fraction
     * digits and 8 the zone, so a bare date also matches and reads as midnight UTC.
     */
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    private DateDeserializer() {}

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        if (json == null || !json.isJsonPrimitive())
            return null;
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isNumber())
            return new Date(p.getAsLong());
        String s = p.getAsString().trim();
        Matcher m = ISO.matcher(s);
        if (!m.matches())
            return null;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                num(m.group(4)), num(m.group(5)), num(m.group(6)));
        String fraction = m.group(7);
        int millis = 0;
        // Padding and then cutting keeps the first three digits as milliseconds: "5" gives 500 and
        // "1234567" gives 123, with no rounding.
        if (fraction != null)
            millis = Integer.parseInt((fraction + "00").substring(0, 3));
        c.set(Calendar.MILLISECOND, millis);
        long time = c.getTimeInMillis();
        String zone = m.group(8);
        if (zone != null && !zone.equals("Z"))
        {
            // UTC is the local time minus the offset: "+02:00" is 120 minutes, so 10:00 becomes
            // 08:00, while "-0530" adds 330 minutes.
            String digits = zone.replace(":", "");
            int minutes = Integer.parseInt(digits.substring(1, 3)) * 60 + Integer.parseInt(digits.substring(3, 5));
            time -= (zone.charAt(0) == '-' ? -minutes : minutes) * 60000L;
        }
        return new Date(time);
    }

    private static int num(String s)
    {
        return s == null ? 0 : Integer.parseInt(s);
    }
}
