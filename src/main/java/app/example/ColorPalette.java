package app.example;

import java.util.Random;

/**
 * Avatar background colours: getColor gives the palette's first colour, nextColor a random one.
 */
public final class ColorPalette {
    public static final ColorPalette DEFAULT = new ColorPalette(new int[]{
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFFA1887F});
    final int[] colors;
    final Random random = new Random();

    ColorPalette(int[] colors) {
        this.colors = colors;
    }

    public int nextColor() {
        return colors[random.nextInt(colors.length)];
    }

    public int getColor() {
        return colors[0];
    }
}
