/*
 * A serializable survey question holding an id, text, an integer answer type and a list of Answer
 * choices. toString prints only the id, the text and the answer type.
 */
package app.example;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SurveyQuestion implements Serializable {
    /**
     * Starts empty, so the three-argument constructor leaves a non-null list; the four-argument
     * one replaces it with the caller's list as given.
     */
    public List<Answer> answers = new ArrayList<>();
    /**
     * Neither constructor sets this field, so it stays null until assigned.
     */
    public QuestionType type;
    public String questionText;
    public String questionId;
    public int answerType;

    public SurveyQuestion(String questionId, String questionText, int answerType) {
        this.questionId = questionId;
        this.questionText = questionText;
        this.answerType = answerType;
    }

    public SurveyQuestion(String questionId, String questionText, int answerType, List<Answer> answers) {
        this.questionId = questionId;
        this.questionText = questionText;
        this.answerType = answerType;
        this.answers = answers;
    }

    @Override
    public final String toString() {
        return "ClassPojo [questionId = " + this.questionId + ", questionText = " + this.questionText + ", answerType = " + this.answerType + "]";
    }
}
