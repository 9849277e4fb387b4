package bbsr.crut.mobus.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.LocalTime;

/** The time rules that schedules and tickets rest on. */
public class DateTimeUtilsTest {

    @Test
    public void enteredTimesCompareWithNowAcrossAmAndPm() {
        for (int hour = 0; hour < 24; hour++) {
            String entered = (hour % 12 == 0 ? 12 : hour % 12) + ":00:00 " + (hour < 12 ? "AM" : "PM");
            // the app compares whole seconds
            boolean passed = LocalTime.of(hour, 0).isBefore(LocalTime.now().withNano(0));
            assertEquals(entered, passed, DateTimeUtils.compareTimeFromCurrentTime(entered));
            assertEquals(entered, passed, DateTimeUtils.compareTimeFromCurrentTime2(entered));
        }
    }

    @Test
    public void twelveHourTimesAndTicketTimes() {
        assertEquals("12:05:00 AM", DateTimeUtils.convertTimeTo12("0:5:0"));
        assertEquals("01:30:00 PM", DateTimeUtils.convertTimeTo12("13:30:00"));
        assertEquals("", DateTimeUtils.convertTimeTo12("13"));
        // six hours after purchase, as the ticket's number (the timestamp digits times 3)
        assertEquals(String.valueOf(20261217163000L * 3),
                DateTimeUtils.add6HrToTicketPurchageTime("17/12/2026 10:30:00", 6));
        assertEquals("", DateTimeUtils.changeDateFormte("2026-12-17"));
    }
}
