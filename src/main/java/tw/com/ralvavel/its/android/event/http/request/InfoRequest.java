package tw.com.ralvavel.its.android.event.http.request;

/**
 * Request body of the list requests; fields left null are not sent.
 */
public class InfoRequest {
    private Device device;
    private Integer event;
    private Long type;
    private String locale;

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setEvent(Integer event) {
        this.event = event;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
