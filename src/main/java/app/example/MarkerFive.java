package app.example;

/**
 * Declares no methods; implementing it only adds this type.
 */
public interface MarkerFive {
}
