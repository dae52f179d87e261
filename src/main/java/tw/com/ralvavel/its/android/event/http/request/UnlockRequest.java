package tw.com.ralvavel.its.android.event.http.request;

/**
 * Request body that unlocks private events by password.
 */
public class UnlockRequest {
    private Device device;
    private String password;

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
