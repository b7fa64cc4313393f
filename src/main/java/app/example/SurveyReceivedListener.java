package app.example;

/**
 * An activity implements it to be told when a survey is received.
 * Declares no methods; implementing it only adds this type.
 */
public interface SurveyReceivedListener {
}
