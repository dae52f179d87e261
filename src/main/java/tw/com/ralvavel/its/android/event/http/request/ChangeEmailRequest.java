package tw.com.ralvavel.its.android.event.http.request;

/**
 * Request body that moves the member to a new e-mail.
 */
public class ChangeEmailRequest {
    private Device device;
    private String newEmail;

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }
}
