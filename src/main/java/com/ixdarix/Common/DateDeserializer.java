/*
 * Gson deserializer that JobManager.getGson registers for every Date field. It accepts either a
 * millisecond form or an ISO date-time string.
 */
package com.ixdarix.Common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the services' dates: "/Date(ms[+-hhmm])/" or ISO "yyyy-MM-dd'T'HH:mm:ss".
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    /**
     * Group 1 captures the signed millisecond count and group 2 captures an optional offset such
     * as +0100. matches() requires the whole string to fit the pattern.
     */
    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        Matcher m = MS_DATE.matcher(value);
        if (m.matches()) {
            // Only group 1 is used, so the offset does not change the result. For example,
            // "/Date(1000+0100)/" and "/Date(1000)/" both give new Date(1000).
            return new Date(Long.parseLong(m.group(1)));
        }
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // The text is read in the device's default time zone, and parse ignores characters
            // after a match, such as fractional seconds.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(value);
        } catch (ParseException e) {
            throw new JsonParseException("Unparseable date: " + value, e);
        }
    }
}
