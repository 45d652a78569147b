/**
 * The player's action (in its sprite sheet) for each state it takes, by index k: 0 idle,
 * 1 walk, 2 run, 4 crouch (k 4: hurt while crouching), 5 jump (k 0 and 5: the spring's launch,
 * k 1: a plain jump), 6 fall, 8 attack, 10 hurt, 11 death, 19 (k 2: hurt), 20 climb, 24 rope
 * swing, 26 (k 3: the action no hazard hurts, the door passage), 45 door, 49 lever.
 */
public final class ActionTable {

    static final byte[][] actions = new byte[50][];

    static {
        actions[0] = new byte[]{0};
        actions[1] = new byte[]{1};
        actions[2] = new byte[]{2};
        actions[4] = new byte[]{3, 3, 3, 3, 13};
        actions[5] = new byte[]{14, 4, 4, 4, 4, 14};
        actions[6] = new byte[]{5};
        actions[8] = new byte[]{6};
        actions[10] = new byte[]{7, 7};
        actions[11] = new byte[]{8};
        actions[19] = new byte[]{0, 0, 7};
        actions[20] = new byte[]{9};
        actions[24] = new byte[]{10};
        actions[26] = new byte[]{11, 11, 11, 11};
        actions[45] = new byte[]{11};
        actions[49] = new byte[]{12};
    }
}
