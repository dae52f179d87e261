package tw.com.ralvavel.its.android.event.domain;

/**
 * Request body of the member search: this device and the member's e-mail.
 */
public class UserMember {
    private String uuid;
    private String member;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMember(String member) {
        this.member = member;
    }
}
