package tw.com.ralvavel.its.android.event.http.request;

/**
 * One answer: the question id and the answer text.
 */
public class Answer {
    private long question;
    private String answer;

    public void setQuestion(long question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
