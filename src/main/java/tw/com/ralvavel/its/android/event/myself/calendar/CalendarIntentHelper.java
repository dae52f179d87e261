/*
 * Collects an event's title, description, place, and begin and end times through setters, then
 * builds from them an insert intent that opens the calendar's new-event screen prefilled. Each
 * call to getIntentAfterSetting reads the fields as they are at that moment.
 */
package tw.com.ralvavel.its.android.event.myself.calendar;

import android.content.Intent;
import android.provider.CalendarContract;

/**
 * Builds the intent that opens the calendar's new-event screen, filled in.
 */
public class CalendarIntentHelper {
    /**
     * Strings never set stay null and go into the intent as null extras.
     */
    private String title, description, location;
    /**
     * Milliseconds since the epoch; a time never set stays 0 and is sent as 0.
     */
    private long beginTimeInMillis, endTimeInMillis;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBeginTimeInMillis(long beginTimeInMillis) {
        this.beginTimeInMillis = beginTimeInMillis;
    }

    public void setEndTimeInMillis(long endTimeInMillis) {
        this.endTimeInMillis = endTimeInMillis;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Intent getIntentAfterSetting() {
        return new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTimeInMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeInMillis)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location);
    }
}
