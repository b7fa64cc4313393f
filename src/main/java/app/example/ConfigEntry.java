/*
 * Pairs a string value with a nullable Boolean enabled flag, both held in public mutable fields.
 */
package app.example;

public final class ConfigEntry {
    public String value;
    public Boolean enabled;

    public ConfigEntry(String value, Boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

}
