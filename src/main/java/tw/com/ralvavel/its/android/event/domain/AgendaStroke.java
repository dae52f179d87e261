/*
 * Holds an agenda's own fields together with the list of its AgendaDetail sessions. Only setters
 * are offered, so nothing can be read back through getters.
 */
package tw.com.ralvavel.its.android.event.domain;

import java.util.ArrayList;

/**
 * An agenda together with its details.
 */
public class AgendaStroke {
    private int iid;
    private int event;
    private int type;
    private String name;
    private String content;
    /**
     * The list is stored as given, not copied, so later changes to it by the caller show through
     * here.
     */
    private ArrayList<AgendaDetail> agendaDetails;

    public void setIid(int iid) {
        this.iid = iid;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAgendaDetails(ArrayList<AgendaDetail> agendaDetails) {
        this.agendaDetails = agendaDetails;
    }
}
