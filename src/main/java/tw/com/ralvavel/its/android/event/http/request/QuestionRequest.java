/*
 * Has the same fields as ParticipateRequest and is filled the same way; the separate class keeps
 * questionnaire answers apart from sign-up answers by type.
 */
package tw.com.ralvavel.its.android.event.http.request;

/**
 * Request body of the questionnaire's answers.
 */
public class QuestionRequest {
    private Device device;
    private int event;
    private Answer[] answers;

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setAnswers(Answer[] answers) {
        this.answers = answers;
    }
}
