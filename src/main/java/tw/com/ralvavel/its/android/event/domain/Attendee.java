/*
 * Holds one attendee's details: member id, a kind, name, job title, department, firm, two phone
 * numbers, e-mail and a short bio. Only member, name, title, email and bio can be read back; the
 * other fields have setters only.
 */
package tw.com.ralvavel.its.android.event.domain;

/**
 * One attendee of an event; member is the numeric member id its photo is stored under.
 */
public class Attendee {
    /**
     * Kept as text even though it holds a numeric id, so any lookup keyed by it must use the same
     * string form.
     */
    private String member;
    private int type;
    private String name;
    private String title;
    private String dept;
    private String firm;
    private String tel;
    private String phone;
    private String email;
    private String bio;

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
