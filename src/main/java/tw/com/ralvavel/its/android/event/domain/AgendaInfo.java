/*
 * Holds one Agenda together with one AgendaDetail as a plain mutable pair; both fields stay null
 * until their setters are called.
 */
package tw.com.ralvavel.its.android.event.domain;

public class AgendaInfo {
    private Agenda agenda ;
    private AgendaDetail agendaDetail;

    public Agenda getAgenda() {
        return agenda;
    }

    public void setAgenda(Agenda agenda) {
        this.agenda = agenda;
    }

    public AgendaDetail getAgendaDetail() {
        return agendaDetail;
    }

    public void setAgendaDetail(AgendaDetail agendaDetail) {
        this.agendaDetail = agendaDetail;
    }
}
