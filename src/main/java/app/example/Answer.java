/*
 * A serializable pair of an answer id and its text, as held in SurveyQuestion.answers.
 */
package app.example;

import java.io.Serializable;

public final class Answer implements Serializable {
    public String answerText;
    public String answerId;

    /**
     * Takes the id first, which is the reverse of the field order.
     */
    public Answer(String answerId, String answerText) {
        this.answerText = answerText;
        this.answerId = answerId;
    }

    @Override
    public final String toString() {
        return "ClassPojo [answerText = " + this.answerText + ", answerId = " + this.answerId + "]";
    }
}
