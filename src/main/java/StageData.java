import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Loads the class table, the sprite sheets and the stage from the text resources (numbers apart,
 * # to the end of a line a comment; README.md gives the layout), then the checkpoint save when one
 * exists, and enters the stage's actors.
 */
public final class StageData {

    static final String SAVE = "save";
    /// Set once the stage's exit is reached; no hit lands after it.
    static boolean finished;

    /// Every number of a text resource, in order.
    static int[] readNumbers(String name) {
        int[] out = new int[1024];
        int count = 0;
        try {
            InputStream in = StageData.class.getResourceAsStream(name);
            int c = in.read();
            while (c >= 0) {
                if (c == '#') {
                    while (c >= 0 && c != '\n') {
                        c = in.read();
                    }
                } else if (c == '-' || c >= '0' && c <= '9') {
                    boolean minus = c == '-';
                    int v = 0;
                    for (c = minus ? in.read() : c; c >= '0' && c <= '9'; c = in.read()) {
                        v = v * 10 + c - '0';
                    }
                    if (count == out.length) {
                        int[] grown = new int[count * 2];
                        System.arraycopy(out, 0, grown, 0, count);
                        out = grown;
                    }
                    out[count++] = minus ? -v : v;
                    continue;
                }
                c = in.read();
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException(name + ": " + e);
        }
        int[] exact = new int[count];
        System.arraycopy(out, 0, exact, 0, count);
        return exact;
    }

    /// Loads everything and starts the stage at its beginning or at the last save.
    static void load() {
        int[] n = readNumbers("/classes.txt");
        int classes = n[0];
        GameCanvas.classAnimation = new int[classes];
        GameCanvas.classFlags = new int[classes];
        GameCanvas.classMaxHealth = new int[classes];
        GameCanvas.behaviorIds = new int[classes];
        for (int i = 1; i < n.length; i += 5) {
            GameCanvas.classAnimation[n[i]] = n[i + 1];
            GameCanvas.classFlags[n[i]] = n[i + 2];
            GameCanvas.classMaxHealth[n[i]] = n[i + 3];
            GameCanvas.behaviorIds[n[i]] = n[i + 4];
        }

        n = readNumbers("/sprites.txt");
        int[] at = {1};
        GameCanvas.spriteSheets = new SpriteSheet[n[0]];
        for (int i = 0; i < n[0]; i++) {
            GameCanvas.spriteSheets[i] = new SpriteSheet(n, at);
        }

        n = readNumbers("/stage.txt");
        int p = 0;
        TileMap.stride = n[p++];
        int rows = n[p++];
        TileMap.width = TileMap.stride * 16;
        TileMap.height = rows * 16;
        TileMap.tiles = new byte[TileMap.stride * rows];
        for (int i = 0; i < TileMap.tiles.length; i++) {
            TileMap.tiles[i] = (byte) n[p++];
        }
        for (int i = 0; i < 4; i++) {
            GameCanvas.stageBounds[i] = n[p++];
        }
        int records = n[p++];
        GameCanvas.slotBase = new int[records];
        int size = 0;
        for (int r = 0, q = p; r < records; r++) {
            GameCanvas.slotBase[r] = size;
            size += n[q];
            q += n[q] + 1;
        }
        GameCanvas.slotData = new short[size];
        for (int r = 0; r < records; r++) {
            System.arraycopy(toShorts(n, p + 1, n[p]), 0, GameCanvas.slotData, GameCanvas.slotBase[r], n[p]);
            p += n[p] + 1;
        }
        int sets = n[p++];
        GameCanvas.scripts = new byte[sets][][];
        GameCanvas.scriptOwner = new int[sets];
        GameCanvas.scriptActors = new int[sets][];
        for (int s = 0; s < sets; s++) {
            GameCanvas.scriptOwner[s] = n[p++];
            int tracks = n[p++];
            GameCanvas.scripts[s] = new byte[tracks][];
            GameCanvas.scriptActors[s] = new int[tracks];
            for (int t = 0; t < tracks; t++) {
                GameCanvas.scriptActors[s][t] = n[p++];
                byte[] track = GameCanvas.scripts[s][t] = new byte[n[p++] * 9];
                // An entry is: time key, action or command, x, y, code bits.
                for (int e = 0; e < track.length; e += 9, p += 5) {
                    putShort(track, e, n[p]);
                    track[e + 2] = (byte) n[p + 1];
                    putShort(track, e + 4, n[p + 2]);
                    putShort(track, e + 6, n[p + 3]);
                    track[e + 8] = (byte) n[p + 4];
                }
            }
        }
        resume();
        start();
    }

    private static short[] toShorts(int[] n, int from, int count) {
        short[] out = new short[count];
        for (int i = 0; i < count; i++) {
            out[i] = (short) n[from + i];
        }
        return out;
    }

    /// Writes v as two bytes, high first, as decodeShort reads them.
    static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    /// Replaces the records with the last save, when there is one.
    private static void resume() {
        try {
            RecordStore rs = RecordStore.openRecordStore(SAVE, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            if (data.length == GameCanvas.slotData.length * 2) {
                for (int i = 0; i < GameCanvas.slotData.length; i++) {
                    GameCanvas.slotData[i] = GameCanvas.decodeShort(data[i * 2], data[i * 2 + 1]);
                }
            }
        } catch (Exception e) {
            // No save yet: the stage starts at its beginning.
        }
    }

    /// Empties the pool and the run's values and enters every record not held back by its flags.
    private static void start() {
        int records = GameCanvas.slotBase.length;
        GameCanvas.actors = new Actor[GameCanvas.POOL];
        GameCanvas.player = new Player();
        GameCanvas.actors[0] = GameCanvas.player;
        for (int i = 0; i < GameCanvas.POOL; i++) {
            if (i > 0) {
                GameCanvas.actors[i] = new EnemyAI();
            }
            GameCanvas.actors[i].listIndex = -1;
        }
        GameCanvas.listHead = -1;
        GameCanvas.actorSlots = new int[records];
        GameCanvas.actorMap = new int[records];
        for (int r = 0; r < records; r++) {
            GameCanvas.actorSlots[r] = -1;
        }
        GameCanvas.focusActor = null;
        GameCanvas.focusId = GameCanvas.focusIndex = GameCanvas.focusState = -1;
        GameCanvas.scriptLock = GameCanvas.exitReached = GameCanvas.shaking = finished = false;
        GameCanvas.gameMode = -1;
        GameCanvas.phase = GameCanvas.energy = GameCanvas.buffCount = 0;
        GameCanvas.pendingLabel = null;
        Input.reset();
        for (int r = 0; r < records; r++) {
            Actor a = GameCanvas.allocActor(r, false);
            if (a != null) {
                a.reset();
            }
        }
        GameCanvas.followPlayer();
        // Last, so the loop (which runs only while playing) never sees a stage half entered.
        GameCanvas.gameState = 4;
    }
}
