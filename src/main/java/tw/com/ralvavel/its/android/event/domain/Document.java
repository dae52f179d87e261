/*
 * Holds one document row: its id, the event, agenda and detail it belongs to, a type, name,
 * content, file extension, and created and updated stamps. Name, content and extension are the
 * readable parts; the links and stamps have setters only.
 */
package tw.com.ralvavel.its.android.event.domain;

/**
 * One document of an event; the extension says how it is opened.
 */
public class Document {
    private int iid;
    private int event;
    private int agenda;
    private int detail;
    private int type;
    private String name;
    private String content;
    /**
     * DownloadAsynctask_File compares this with exact lowercase text such as "pdf", so a value
     * like "PDF" matches none of its cases.
     */
    private String extension;
    private String createDate;
    private String updateDate;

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

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
