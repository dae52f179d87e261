/*
 * Holds what is sent when asking about an event: the device, the event's int id, the question text
 * and an e-mail. It has setters only.
 */
package tw.com.ralvavel.its.android.event.http.request;

/**
 * Request body of a question about an event.
 */
public class AskQuestions {
    private Device device;
    private int event;
    private String question;
    private String email;

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
