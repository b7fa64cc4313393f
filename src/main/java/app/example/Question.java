package app.example;

import java.util.List;

public final class Question {
    public String questionId;
    public String text;
    public QuestionType type;
    public List<String> options;
    public boolean answered;

    /**
     * Leaves every field at its default: null, or false for answered.
     */
    public Question() {
    }

    public Question(String questionId, QuestionType type) {
        this.questionId = questionId;
        this.type = type;
    }
}
