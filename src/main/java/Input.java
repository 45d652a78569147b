/**
 * Key state as bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 16384 jump. The canvas feeds it
 * from its key events; pressed and repeated last one tick.
 */
public final class Input {

    static int down;
    static int pressed;
    static int repeated;

    static boolean isDown(int key) {
        return (down & key) != 0;
    }

    static boolean isPressed(int key) {
        return (pressed & key) != 0;
    }

    static boolean isRepeated(int key) {
        return (repeated & key) != 0;
    }

    static void reset() {
        down = 0;
        pressed = 0;
        repeated = 0;
    }
}
