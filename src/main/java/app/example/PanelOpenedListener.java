package app.example;

/**
 * An activity implements it to be told when the survey panel opens.
 * Declares no methods; implementing it only adds this type.
 */
public interface PanelOpenedListener {
}
