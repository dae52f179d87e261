/*
 * Carries every field of one event: id and type, category, texts, start and end dates, the sign-up
 * window, place and coordinates, contact details, credit hours, a head count, and several int
 * flags. All fields are strings, ints or doubles, so the whole object goes through Java
 * serialization when put into an Intent. Every field has a setter and most have a getter; the two
 * coordinates and one class number have setters only.
 */
package tw.com.ralvavel.its.android.event.domain;

import java.io.Serializable;

/**
 * One event of the list, filled by EventData and handed between screens as the "event" extra.
 */
public class Event implements Serializable {
    private int iid;
    private int type;
    private String category;
    private String name;
    private String content;
    private String notes;
    /**
     * The event dates and sign-up dates are kept as the text they were set with; comparing or
     * ordering them needs parsing, which this class does not do.
     */
    private String sdate;
    private String edate;
    private String signupSdate;
    private String signupEdate;
    private String location;
    private String address;
    /**
     * The coordinates cannot be read back through this class; location and address are the
     * readable form of the place.
     */
    private double latitude;
    private double longitude;
    private String tel;
    private String web;
    private String email;
    /**
     * hours is a double, so fractional values such as 1.5 are kept exactly, while numbers is a
     * whole-number count.
     */
    private double hours;
    private int numbers;
    private String contact;
    private String invitation;
    private int kpmgClass;
    /**
     * isNew and signup are ints rather than booleans, and this class gives their values no
     * meaning; callers decide which numbers count as set.
     */
    private int isNew;
    private String organizer;
    private String payment;
    private int signup;

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public String getSignupSdate() {
        return signupSdate;
    }

    public void setSignupSdate(String signupSdate) {
        this.signupSdate = signupSdate;
    }

    public String getSignupEdate() {
        return signupEdate;
    }

    public void setSignupEdate(String signupEdate) {
        this.signupEdate = signupEdate;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getHours() {
        return hours;
    }

    public void setHours(double hours) {
        this.hours = hours;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getInvitation() {
        return invitation;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public void setKpmgClass(int kpmgClass) {
        this.kpmgClass = kpmgClass;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public int getSignup() {
        return signup;
    }

    public void setSignup(int signup) {
        this.signup = signup;
    }
}
