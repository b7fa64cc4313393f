package app.example;

/**
 * Plain holder of a list position, a label and a count.
 */
public final class PositionedItem {
    public int position;
    public String label;
    public int count;

    /**
     * @param positions the position of the item in the list
     */
    public PositionedItem(int positions, String label, int total) {
        position = positions;
        this.label = label;
        // count holds the total argument.
        count = total;
    }
}
