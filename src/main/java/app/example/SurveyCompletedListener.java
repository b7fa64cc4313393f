package app.example;

/**
 * An activity implements it to be told when the page marks the survey completed.
 * Declares no methods; implementing it only adds this type.
 */
public interface SurveyCompletedListener {
}
