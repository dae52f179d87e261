/*
 * Serializable holder for a single question: its style code, name, order, id and an array of
 * Default_answers. Each getter and setter reads or writes its field directly, so the array passed
 * to setDefault_answers is the same reference that getDefault_answers later returns, and changes
 * through either side are shared.
 */
package tw.com.ralvavel.its.android.event.domain;

import java.io.Serializable;

public class Participate implements Serializable {
    private int question_style;
    private String question_name;
    private int quesstion_order;
    private int question_id;
    /**
     * Stays null until setDefault_answers is called; no empty array is created by default.
     */
    private Default_answers[] default_answers;

    public int getQuestion_style() {
        return question_style;
    }

    public void setQuestion_style(int question_style) {
        this.question_style = question_style;
    }

    public String getQuestion_name() {
        return question_name;
    }

    public void setQuestion_name(String question_name) {
        this.question_name = question_name;
    }

    public int getQuesstion_order() {
        return quesstion_order;
    }

    public void setQuesstion_order(int quesstion_order) {
        this.quesstion_order = quesstion_order;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public Default_answers[] getDefault_answers() {
        return default_answers;
    }

    public void setDefault_answers(Default_answers[] default_answers) {
        this.default_answers = default_answers;
    }
}
