/*
 * Turns server timestamps into short display labels. The result is either a same-day hour count, a
 * formatted date, or a "pre" age in the largest non-zero unit.
 */
package com.selmerex.android.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

     private static final String DATE_FORMAT = "yyyy-MM-dd kk:mm:ss";
     private static final String OUTPUT_DATE_FORMAT = "dd.MM.yyyy kk:mm";
     private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

     /**
      * If parsing fails, the error is logged and the input is returned unchanged, so a bad string
      * is shown as it is.
      */
     public static String convertDate(String dateText) {

          String output = "";

          try {

               Date date = dateFormat.parse(dateText);
               Calendar cal = Calendar.getInstance();
               cal.setTime(date);

               Calendar now = Calendar.getInstance();

               // On the same calendar day the label counts whole hours only. For example, 09:50
               // seen at 10:10 gives "pre 1 sati", and 10:05 seen at 10:55 gives "pre 0 sati".
               if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {

                    int h1 = cal.get(Calendar.HOUR_OF_DAY);
                    int h2 = now.get(Calendar.HOUR_OF_DAY);

                    output = "pre " + (h2 - h1) + " sati";

               } else {
                    output = (String) DateFormat.format(OUTPUT_DATE_FORMAT, cal);
               }

          } catch (ParseException e) {
               Logger.logException(e);
               output = dateText;
          }

          return output;
     }

     /**
      * Returns only the largest non-zero unit: 1 day 3 hours ago gives "pre 1d ", and 3 hours 20
      * minutes gives "pre 3h ". Null, empty or unparsable input, times less than a minute old and
      * future times all give "".
      */
     public static String getDateDifference(String time) {

          if (time == null || time.length() == 0)
               return "";

          // "HH" is the 0-23 clock, so an hour of 12 is noon (the 1-12 clock read it as midnight).
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

          Date oldDate = null;
          try {
               oldDate = formatter.parse(time);
          } catch (ParseException e) {
               return "";
          }

          Date nowDate = new Date();

          long milliOld = oldDate.getTime();
          long milliNow = nowDate.getTime();

          //get difference in milleSeconds
          long milliDiff = milliNow - milliOld;

          //get days
          long diffDays = milliDiff / (24 * 60 * 60 * 1000);

          // Each remainder strips away the larger unit, so the next division yields only the
          // leftover hours, then the leftover minutes.
          milliDiff = milliDiff % (24 * 60 * 60 * 1000);
          //Get hours
          long diffHours = milliDiff / (60 * 60 * 1000);

          //Remainder Milli seconds
          milliDiff = milliDiff % (60 * 60 * 1000);

          //get Minuites and seconds
          long diffMin = milliDiff / (60 * 1000);
          long diffSec = milliDiff % (60 * 1000);

          StringBuilder sb = new StringBuilder();
          sb.append("pre ");

          if (diffDays > 0) {
               sb.append(diffDays).append("d ");
          } else if (diffHours > 0) {
               sb.append(diffHours).append("h ");
          } else if (diffMin > 0) {
               sb.append(diffMin).append("m ");
          }

          // When no unit was appended, the bare prefix is replaced by an empty string.
          if (sb.toString().equals("pre "))
               sb = new StringBuilder();

          return sb.toString();
     }
}
