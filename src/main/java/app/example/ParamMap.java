/*
 * A final, raw-typed HashMap subclass that adds no members.
 */
package app.example;

import java.util.HashMap;

public final class ParamMap extends HashMap {
}
