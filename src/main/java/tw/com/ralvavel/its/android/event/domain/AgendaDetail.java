/*
 * Holds one session of an agenda: ids linking it to its agenda and event, a type, a name and
 * content, a date with start and end times, and the place by name, address and coordinates. It is
 * Serializable so it can be put into an Intent. Every field is a String, int or double, so the
 * whole object serializes without further work.
 */
package tw.com.ralvavel.its.android.event.domain;

import java.io.Serializable;

/**
 * One session of an agenda, handed to the vote screen as the "detail" extra.
 */
public class AgendaDetail implements Serializable {
    /**
     * Of the ids, only iid has a getter; agenda, event and type can be set but not read back
     * through this class.
     */
    private int iid;
    private int agenda;
    private int event;
    private int type;
    private String name;
    private String content;
    /**
     * date, stime and etime are kept as the text they were set with; nothing here parses or
     * validates them.
     */
    private String date;
    private String stime;
    private String etime;
    private String location;
    private String address;
    /**
     * The coordinates have setters only; address and location are the readable form of the place.
     */
    private double latitude;
    private double longitude;

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public void setAgenda(int agenda) {
        this.agenda = agenda;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setType(int type) {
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getLocation() {
        return location;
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
