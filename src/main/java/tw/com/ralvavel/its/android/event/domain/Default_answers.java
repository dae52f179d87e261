package tw.com.ralvavel.its.android.event.domain;

import java.io.Serializable;

/**
 * One answer a pick-list sign-up question offers.
 */
public class Default_answers implements Serializable {
    private String answer;

    public String getAnswer() {
        return answer;
    }
}
