import javax.microedition.lcdui.Graphics;

/**
 * One actor's animation data. Per action: frameCounts, sequenceOffsets into sequences (two shorts a
 * frame: the duration in bits 10-14 of the first, the frame's index in the second) and motionIndex
 * into motions (5 bytes: velX, velY, accelX, accelY in pixels, one spare). Per frame: the body box
 * (type 1), the attack box (type 2) and the hit data it lands. No art exists: draw shows the body
 * box in the sheet's colour.
 */
public final class SpriteSheet {

    int color;
    byte[] motions;
    byte[] motionIndex;
    short[] frameCounts;
    short[] sequenceOffsets;
    short[] sequences;
    /// 12 a frame: body box, attack box, damage, hit action, push, pause.
    short[] frameData;
    private final short[][] boxOut = {null, new short[4], new short[4]};

    /** Reads one sheet from the numbers of sprites.txt, starting at at[0], which it moves on. */
    SpriteSheet(int[] n, int[] at) {
        color = n[at[0]++];
        motions = new byte[n[at[0]++] * 5];
        for (int i = 0; i < motions.length; i++) {
            motions[i] = (byte) n[at[0]++];
        }
        frameData = new short[n[at[0]++] * 12];
        for (int i = 0; i < frameData.length; i++) {
            frameData[i] = (short) n[at[0]++];
        }
        int actions = n[at[0]++];
        motionIndex = new byte[actions];
        frameCounts = new short[actions];
        sequenceOffsets = new short[actions];
        short[] seq = new short[512];
        int used = 0;
        for (int a = 0; a < actions; a++) {
            motionIndex[a] = (byte) n[at[0]++];
            frameCounts[a] = (short) n[at[0]++];
            sequenceOffsets[a] = (short) used;
            for (int f = 0; f < frameCounts[a]; f++) {
                seq[used + 1] = (short) n[at[0]++];
                seq[used] = (short) (n[at[0]++] << 10);
                used += 2;
            }
        }
        sequences = new short[used];
        System.arraycopy(seq, 0, sequences, 0, used);
    }

    /// Offset in frameData of the action's frame, the frame kept within the action.
    private int frameAt(int action, int frame) {
        if (frame >= frameCounts[action]) {
            frame = frameCounts[action] - 1;
        }
        return sequences[sequenceOffsets[action] + (frame < 0 ? 0 : frame) * 2 + 1] * 12;
    }

    short[] getBoxes(int type, int action, int frame) {
        System.arraycopy(frameData, frameAt(action, frame) + (type == 1 ? 0 : 4), boxOut[type], 0, 4);
        return boxOut[type];
    }

    int getHitDamage(int action, int frame) {
        return frameData[frameAt(action, frame) + 8];
    }

    int getHitAction(int action, int frame) {
        return frameData[frameAt(action, frame) + 9];
    }

    int getHitPush(int action, int frame) {
        return frameData[frameAt(action, frame) + 10];
    }

    int getHitPause(int action, int frame) {
        return frameData[frameAt(action, frame) + 11];
    }

    /// True when the frame lands a hit.
    boolean isHitFrame(int action, int frame) {
        return getHitDamage(action, frame) != 0;
    }

    /// Placeholder art: the frame's body box, filled, mirrored when flip, with (x, y) the origin.
    void draw(Graphics g, int action, int frame, int x, int y, boolean flip) {
        if (action < 0 || action >= frameCounts.length) {
            return;
        }
        short[] b = getBoxes(1, action, frame);
        int left = flip ? -b[2] : b[0];
        int right = flip ? -b[0] : b[2];
        g.setColor(color);
        g.fillRect(x + left, y + b[1], right - left + 1, b[3] - b[1] + 1);
        g.setColor(0);
        g.drawRect(x + left, y + b[1], right - left, b[3] - b[1]);
    }
}
