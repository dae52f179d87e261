/*
 * Holds one agenda row as plain fields, each with a getter and a setter. iid identifies the
 * agenda, event links it to its event, and name and content carry its text. Nothing here checks or
 * converts values.
 */
package tw.com.ralvavel.its.android.event.domain;

/**
 * One agenda (a day or track) of an event; its iid keys the agenda's details.
 */
public class Agenda {
    private int iid;
    private int event;
    private int type;
    private String name;
    private String content;

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getType() {
        return type;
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
}
