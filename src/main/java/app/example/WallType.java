/*
 * Four wall kinds, each with a fixed integer code from 1 to 4.
 */
package app.example;

public enum WallType {
    OFFER_WALL(1),
    REWARDED_VIDEO(2),
    NON_INCENT_WALL(3),
    SURVEYS(4);

    public final int value;

    WallType(int value) {
        this.value = value;
    }
}
