/*
 * Holds one info card: its id, links to an event, agenda and detail, a type, name, content, and
 * the place by name, address and coordinates. Unlike Agenda and Document, type here is a String,
 * so it is compared as text rather than as a number.
 */
package tw.com.ralvavel.its.android.event.domain;

/**
 * One info card of an event; its type is one of the document_title_list sections.
 */
public class InfoDetail {
    private int iid;
    private int event;
    private int agenda;
    private int detail;
    private String type;
    private String name;
    private String content;
    /**
     * location and the coordinates can be set but not read back; address is the readable place
     * field.
     */
    private String location;
    private String address;
    private double latitude;
    private double longitude;

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setAgenda(int agenda) {
        this.agenda = agenda;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
