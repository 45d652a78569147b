import java.util.Random;

/**
 * Box and distance helpers. Boxes are short[4] of left, top, right, bottom in pixels; angles run
 * 256 steps a turn, 64 pointing straight down (screen y grows downward).
 */
public final class Geometry {

    private static final Random rng = new Random();

    /// True when both boxes have width and share at least one pixel (edges inclusive).
    static boolean overlaps(short[] a, short[] b) {
        return a[0] < a[2] && b[0] < b[2] && a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    static void translate(short[] box, int dx, int dy) {
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }

    /// Euclidean length of (dx, dy), in the unit of its arguments.
    static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /// Octagonal estimate of the length: the longer side plus half the shorter.
    static int approxDistance(int dx, int dy) {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        return dx > dy ? dx + (dy >> 1) : dy + (dx >> 1);
    }

    /// A whole number from min up to, but not including, max.
    static int random(int min, int max) {
        return min + (rng.nextInt() & 0x7fffffff) % (max - min);
    }

    static int sinScale(int value, int angle) {
        return (int) (value * Math.sin(angle * Math.PI / 128));
    }

    static int cosScale(int value, int angle) {
        return (int) (value * Math.cos(angle * Math.PI / 128));
    }
}
