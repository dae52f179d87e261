package tw.com.ralvavel.its.android.event.domain;

/**
 * One profile field of the member: its question, field key and current answer.
 */
public class Member {
    private String question;
    private String field;
    private String ans;

    public String getQuestion() {
        return question;
    }

    public String getField() {
        return field;
    }

    public String getAns() {
        return ans;
    }
}
