/*
 * Holds an event id and a member string as a plain data object with getters and setters.
 */
package tw.com.ralvavel.its.android.event.view.event;

public class RequestCancelSignup {

    private int eventID;
    private String member;

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }
}
