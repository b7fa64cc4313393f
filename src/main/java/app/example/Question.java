package app.example;

import java.util.List;

public final class Question {
    public String questionId;
    public String text;
    public QuestionType type;
    public List<String> options;
    public boolean required;

    /**
     * Leaves every field at its default: null, or false for required.
     */
    public Question() {
    }

    public Question(String questionId, QuestionType type) {
        this.questionId = questionId;
        this.type = type;
    }
}
