/*
 * Static helpers for input checks, date display, stream copying and recursive file deletion.
 */
package com.dalvoza.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public abstract class DSUtil {

    private static final Pattern EMAIL_REGEX = Pattern.compile("^((([^<>()\\[\\]\\\\.,;:\\s@\\\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\\\"]+)*)|(\\\".+\\\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,})))$");

    public static boolean hasSpecialCharacters(String string) {
        // True if the text holds a character-reference start or an angle bracket.
        return string.contains("&#") || string.contains("<") || string.contains(">");
    }

    public static boolean hasSignificantCharacters(String string) {
        // A string that is empty or holds only spaces, tabs or line breaks gives false.
        String noSpaces = string.replaceAll("\\s", "");
        return noSpaces.length() > 0;
    }
    /**
     * Used to test the validity of an email address.
     * @param email - the input email, must not be null
     * @return - True if valid and false otherwise.
     */
    public static boolean isValidEmail(final String email) {
        return EMAIL_REGEX.matcher(email).matches();
    }

    private static final DateFormat MONTH_FORMAT = DateFormat.getDateInstance();
    private static final DateFormat TODAY_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);

    /*
     * Returns the time as a short string if the date is today,
     * otherwise the default date string. Returns null for a null date.
     */
    public static CharSequence getRelativeDate(Date date) {
      CharSequence relative = null;
      Date currentTime = Calendar.getInstance().getTime();
      String currMonth = MONTH_FORMAT.format(currentTime);

      // The same day is judged by equal default-locale date strings, so a date from today shows as
      // a short time and any other date shows as a date.
      if (date != null && MONTH_FORMAT.format(date).equals(currMonth)) {
        relative = TODAY_FORMAT.format(date);
      } else if (date != null) {
        relative = MONTH_FORMAT.format(date);
      }
      return relative;
    }

    public static void tee(InputStream is, OutputStream[] oses, byte[] buf) throws IOException {
        int readLen;
        // Copies chunk by chunk to every stream in order until read returns a count that is not
        // positive; no stream is closed.
        while(0 < (readLen = is.read(buf))) {
            for(OutputStream os : oses) {
                os.write(buf, 0, readLen);
            }
        }
    }

    public static void tee(InputStream is, OutputStream[] oses) throws IOException {
        tee(is, oses, new byte[8192]);
    }

    public static void pipe(InputStream is, OutputStream os, byte[] buf) throws IOException {
        tee(is, new OutputStream[] { os }, buf);
    }

    public static void pipe(InputStream is, OutputStream os) throws IOException {
        tee(is, new OutputStream[] { os });
    }

    /**
     * An IOException is printed and the bytes read so far are returned.
     */
    public static byte[] slurp(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            pipe(is, baos);
            baos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return baos.toByteArray();
    }
    
    public static void deleteRecursively(File dir) {
      // Children are deleted first because a directory must be empty to delete; a path that does
      // not exist is left alone.
      if(dir.isDirectory()) {
        for(File f : dir.listFiles()) {
          deleteRecursively(f);
        }
      }
      dir.delete();
    }
}
