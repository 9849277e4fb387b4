/*
 * Converts and compares clock times and builds numeric IDs from timestamps, all through static
 * methods. Time-of-day text is parsed with the shared HH:mm:ss parser, so every compared Date
 * falls on the epoch day and only the clock time matters. The two compareTimeFromCurrentTime
 * variants turn a 12-hour entry into 24-hour text with hourTo24 and store both parsed Dates in the
 * static fields. The date-time methods read or build dd/MM/yyyy HH:mm:ss values and hand the Date
 * to changeFormat, which returns digits multiplied by three. Several string-returning methods
 * print errors and return an empty string.
 */
package bbsr.crut.mobus.utils;

import bbsr.crut.mobus.constant.AppUtill;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DateTimeUtils {
    protected static final String TAG = "DateTimeUtils ";
    public static final String inputFormat = "HH:mm:ss";
    public static final String inputFormat_YYYYMMDD = "yyyy-MM-dd";
    /**
     * Shared by parseDate(String) and so by both comparisons; with SimpleDateFormat's default
     * leniency, out-of-range fields roll over instead of failing.
     */
    static SimpleDateFormat inputParser = new SimpleDateFormat(
            inputFormat, Locale.US);
    /**
     * Both fields are overwritten on every comparison call, whichever variant runs.
     */
    private static Date currentTimeOfDay;
    private static Date enteredTimeOfDay;

    /**
     * Returns true only when the entered time is strictly earlier than now, seconds included. The
     * input is "hh:mm:ss" optionally followed by a space and AM/PM; e.g. "01:30:00 PM" becomes
     * "13:30:00", so at 14:05:10 the result is true, while an entry equal to now gives false.
     * Fewer than three colon parts throw ArrayIndexOutOfBoundsException.
     */
    public static boolean compareTimeFromCurrentTime(String entered_time) {

        boolean valid = false;

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        String currentTimeText = convertTimeTo24(hour, minute, second);
        String enteredTimeText = hourTo24(entered_time.split(" ")[0].split(":")[0], entered_time) + ":"
                + entered_time.split(" ")[0].split(":")[1] + ":" + entered_time.split(" ")[0].split(":")[2];

        // Text that fails to parse becomes Date(0), the epoch instant, and is compared as it is.
        currentTimeOfDay = parseDate(currentTimeText);
        enteredTimeOfDay = parseDate(enteredTimeText);


        if (enteredTimeOfDay.before(currentTimeOfDay)) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }


    /**
     * Returns new Date(0) instead of null on a ParseException, so callers can always call before()
     * on the result.
     */
    public static Date parseDate(String date) {
        try {
            return inputParser.parse(date);
        } catch (ParseException e) {
            return new Date(0);

        }
    }

    /**
     * The entered hour on the 24-hour clock: 12 AM is 00, 1 PM is 13. Without an AM/PM suffix the
     * hour is taken as it is.
     */
    private static String hourTo24(String stringhr, String entered_time) {
        // A non-numeric hour throws NumberFormatException, and the hour is not range-checked; 12
        // PM stays 12 because 12 % 12 + 12 = 12.
        int hourd24 = Integer.valueOf(stringhr);
        String suffix = entered_time.trim().toUpperCase(Locale.US);
        if (suffix.endsWith("PM")) {
            hourd24 = hourd24 % 12 + 12;
        } else if (suffix.endsWith("AM")) {
            hourd24 = hourd24 % 12;
        }
        return AppUtill.convertTwoDegit(hourd24);
    }


    /**
     * hour is already on the 24-hour clock (Calendar.HOUR_OF_DAY).
     */
    public static String convertTimeTo24(int hour, int minute, int second) {
        return AppUtill.convertTwoDegit(hour) + ":" + AppUtill.convertTwoDegit(minute) + ":" +
                AppUtill.convertTwoDegit(second);
    }


    /**
     * Moves a HH:mm:ss time back by range minutes and formats it again. The date part is dropped,
     * so the result wraps past midnight: "00:10:00" with range 15 gives "23:55:00". A negative
     * range moves the time forward, and any failure is printed and yields an empty string.
     */
    public static String parseDate(String date, int range) throws ParseException {
        String modifeedDate = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            Date oldDate = formatter.parse(date);
            Date newDate = null;
            Calendar cal = Calendar.getInstance();
            cal.setTime(oldDate);
            cal.add(Calendar.MINUTE, -range);
            newDate = cal.getTime();

            modifeedDate = formatter.format(newDate);
        } catch (Exception e) {
            System.out.println("Error => " + e.getMessage());
        }
        return modifeedDate;
    }


    /**
     * nextInt(50) yields 0 to 49, so the result lies in 1 to 50 inclusive; a new Random is made on
     * each call.
     */
    public static int randomNumber() {

        Random randomGenerator = new Random();
        int randomInt = randomGenerator.nextInt(50);
        return randomInt + 1;
    }


    /**
     * Same check as compareTimeFromCurrentTime, but the entry carries only hours and minutes, e.g.
     * "10:15 AM". Its seconds are set to 00 while the current time keeps its seconds, so at
     * 10:15:00 the result is false and from 10:15:01 it is true.
     */
    public static boolean compareTimeFromCurrentTime2(String entered_time) {

        boolean valid = false;

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);


        String currentTimeText = convertTimeTo24_2(hour, minute, second);
        String enteredTimeText = hourTo24(entered_time.split(" ")[0].split(":")[0], entered_time) + ":"
                + entered_time.split(" ")[0].split(":")[1] + ":" + "00";

        currentTimeOfDay = parseDate(currentTimeText);
        enteredTimeOfDay = parseDate(enteredTimeText);


        if (enteredTimeOfDay.before(currentTimeOfDay)) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * hour is already on the 24-hour clock (Calendar.HOUR_OF_DAY).
     */
    public static String convertTimeTo24_2(int hour, int minute, int second) {
        return convertTimeTo24(hour, minute, second);
    }



    /**
     * Expects three numeric colon-separated parts; "13:05:09" goes to the int overload as 13, 5, 9
     * and takes its PM branch. Missing parts or non-numbers are printed and give an empty string.
     */
    public static String convertTimeTo12(String time) {
        String finalTime = "";

        try {
            finalTime = convertTimeTo12(Integer.valueOf(time.split(":")[0]), Integer.valueOf(time.split(":")[1]), Integer.valueOf(time.split(":")[2]));
        } catch (Exception e) {
            System.out.println("Error occured : " + e.getMessage());
        }

        return finalTime;
    }

    /**
     * For hours 0 to 23: 0 becomes 12 AM, 1 to 11 stay AM, 12 stays PM, and 13 to 23 drop by
     * twelve and become PM.
     */
    public static String convertTimeTo12(int hour, int minute, int second) {
        String time = "";


        if (hour > 12) {                                         //   13 - 12 = 1   PM  |  13 -- 1 PM
            time = AppUtill.convertTwoDegit(hour - 12) + ":" +
                    AppUtill.convertTwoDegit(minute) + ":" +
                    AppUtill.convertTwoDegit(second) + " PM";
        } else if (hour == 12) {
            time = "12:"
                    + AppUtill.convertTwoDegit(minute) + ":" +
                    AppUtill.convertTwoDegit(second) + " PM";
        } else if (hour < 12) {
            if (hour != 0) {
                time = AppUtill.convertTwoDegit(hour) + ":" +
                        AppUtill.convertTwoDegit(minute) + ":" +
                        AppUtill.convertTwoDegit(second) + " AM";
            } else {
                time = "12:" + AppUtill.convertTwoDegit(minute) + ":" +
                        AppUtill.convertTwoDegit(second) + " AM";
            }
        }

        return time;
    }


    /**
     * Uses the default locale and time zone, and prints the same text to standard output.
     */
    public static String getCurrentDateTime() {
        String currentTime = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm:ss");
            Date date = new Date();
            currentTime = dateFormat.format(date);

            System.out.println(dateFormat.format(date));
        } catch (Exception e) {
            System.out.println("ERROR ==> " + e.getMessage());
        }
        return currentTime;
    }


    /**
     * Parses fromTime as dd/MM/yyyy HH:mm:ss, adds the given hours and returns changeFormat's
     * numeric string rather than a formatted date. Unparseable input yields an empty string.
     */
    public static String add6HrToTicketPurchageTime(String fromTime, int hours) {
        String finalDateTime = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date oldDate = formatter.parse(fromTime);
            Date newDate = null;
            Calendar cal = Calendar.getInstance();
            cal.setTime(oldDate);
            // Adding hours rolls the date too, so 20:00:00 plus 6 hours becomes 02:00:00 on the
            // next day.
            cal.add(Calendar.HOUR, hours);
            newDate = cal.getTime();

            String modifeedDate = formatter.format(newDate);

            finalDateTime = changeFormat(newDate);

        } catch (Exception e) {
            System.out.println("Error => " + e.getMessage());
        }

        return finalDateTime;
    }

    /**
     * Shifts the current moment by the given minutes, backward when negative, and returns
     * changeFormat's numeric string for it.
     */
    public static String add3MinToCurrentTime(int minutes) {
        String finalDateTime = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date oldDate = Calendar.getInstance().getTime();
            Date newDate = null;
            Calendar cal = Calendar.getInstance();
            cal.setTime(oldDate);
            cal.add(Calendar.MINUTE, minutes);
            newDate = cal.getTime();

            String modifeedDate = formatter.format(newDate);

            finalDateTime = changeFormat(newDate);

        } catch (Exception e) {
            System.out.println("Error => " + e.getMessage());
        }

        return finalDateTime;
    }

    /**
     * The parsed Date is printed before conversion; text not matching dd/MM/yyyy HH:mm:ss yields
     * an empty string.
     */
    public static String changeDateFormte(String currDate) {
        String transactionID = "";
        try {
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            Date date = formatter.parse(currDate);
            System.out.println(date);

            transactionID = changeFormat(date);

        } catch (Exception e) {
            System.out.println("ERROR==>" + e.getMessage());
        }
        return transactionID;
    }


    /**
     * Formats the Date as 14 digits in the default time zone, reads them as a long and multiplies
     * by three: the example value gives 60273030517002, far below Long.MAX_VALUE. On any failure
     * the result is "0", not empty.
     */
    static String changeFormat(Date input) {
        String transactionID;
        long finalVal = 0;
        DateFormat output = new SimpleDateFormat(
                "yyyyMMddHHmmss");  // 20091010172334
        try {
            String finalOutput = output.format(input);
            long timestampNumber = Long.valueOf(finalOutput);
            finalVal = timestampNumber * 3;  // Transaction ID
        } catch (Exception e) {
            System.out.println("ERROR==> " + e.getMessage());
        }

        transactionID = finalVal + "";

        return transactionID;
    }


    /**
     * Unlike the no-argument overload, an invalid pattern throws IllegalArgumentException straight
     * to the caller.
     */
    public static String getCurrentDateTime(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);

        return simpleDateFormat.format(new Date());


    }


}
