package tw.com.ralvavel.its.android.event.http.request;

/**
 * This device and the member it is bound to, sent with most requests.
 */
public class Device {
    private String uuid;
    private String member;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMember(String member) {
        this.member = member;
    }
}
