package app.example;

/**
 * Empty interface with no members.
 */
public interface Marker {
}
