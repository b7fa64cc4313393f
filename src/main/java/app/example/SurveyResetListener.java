package app.example;

/**
 * An activity implements it to be told when the page resets the survey.
 * Declares no methods; implementing it only adds this type.
 */
public interface SurveyResetListener {
}
