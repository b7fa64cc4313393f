package app.example;

/**
 * An activity implements it to be told when no survey is available.
 * Declares no methods; implementing it only adds this type.
 */
public interface SurveyNotAvailableListener {
}
