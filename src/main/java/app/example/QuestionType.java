/*
 * Four question kinds, each with a fixed integer code from 1 to 4.
 */
package app.example;

public enum QuestionType {
    NUMERIC(1),
    TEXT(2),
    MULTI_PUNCH(3),
    SINGLE_PUNCH(4);

    public final int value;

    QuestionType(int value) {
        this.value = value;
    }
}
