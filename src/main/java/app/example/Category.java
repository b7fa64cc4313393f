/*
 * Id and name of an offer category, referenced from Offer.category.
 */
package app.example;

import java.io.Serializable;

public final class Category implements Serializable {
    public long id;
    public String name;

    public Category(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
