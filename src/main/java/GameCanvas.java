import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game screen and its loop. All game state is static: the actor pool and the list of actors in
 * play, the stage's records, the class table, the camera, the cutscene focus and the run's values.
 * tick() runs one step of play; paint draws it.
 */
public class GameCanvas extends Canvas implements Runnable {

    static final int SCREEN_W = 176;
    static final int SCREEN_H = 208;
    static final int POOL = 48;

    static Player player;
    /// The pool; an actor's listIndex is its index here while in play.
    static Actor[] actors;
    /// Actors in play, linked by index from listHead; -1 ends the list.
    static int listHead = -1;
    static int[] nextActor = new int[POOL];
    /// By actorId: the index in actors of the actor in play for that record, or -1.
    static int[] actorSlots = new int[0];
    /// By actorId: boxKey of the box the record's actor was fitted to.
    static int[] actorMap = new int[0];
    /// The loop's cursor: the index of the actor being updated.
    static int tickCursor = -1;

    /// The stage's records, one after another; slotBase[actorId] is where each starts.
    static short[] slotData;
    static int[] slotBase;

    static int[] classAnimation;
    static int[] classFlags;
    static int[] classMaxHealth;
    static int[] behaviorIds;
    static SpriteSheet[] spriteSheets;

    /// left, top, right, bottom in pixels.
    static int[] stageBounds = new int[4];
    static int cameraX;
    static int cameraY;

    /// 4 playing, 5 game over, 6 stage cleared.
    static int gameState;
    /// The slow mode that frameStep reads; -1 slows nobody.
    static int gameMode = -1;
    static boolean slowMode;
    private static boolean paused;
    /// 2 while the door transition runs.
    static int phase;
    static int shakeMode;
    static int shakeFrames;
    static boolean shaking;
    static int energy;
    static int maxEnergy = 100;
    static int buffCount;
    static boolean exitReached;

    /// scripts[set][track]: 9-byte entries (see Actor.runScript).
    static byte[][][] scripts = new byte[0][][];
    /// The trigger's actorId for each script set, and the actorId each track drives.
    static int[] scriptOwner = new int[0];
    static int[][] scriptActors = new int[0][];
    static Actor focusActor;
    static int focusId = -1;
    static int focusIndex = -1;
    static int focusState = -1;
    static int frameCounter;
    /// While set the player takes no keys.
    static boolean scriptLock;
    static boolean scriptSwitch;
    /// Counts the script events raised; command 3 sets it back to 0.
    static int lastTrigger;
    /// A caption shown while set; command 7 clears it.
    static String pendingLabel;

    private Thread loop;

    // ---- pool and list ----

    /// A free actor bound to record id (the player's record to the player), or null when none.
    static Actor allocActor(int id, boolean ignoreType) {
        if (id >= 0 && slotData[slotBase[id]] == 0) {
            return player.enter(0, id, true) ? player : null;
        }
        for (int i = 1; i < POOL; i++) {
            if (actors[i].listIndex < 0) {
                return actors[i].enter(i, id, ignoreType) ? actors[i] : null;
            }
        }
        return null;
    }

    /// Links the actor into play (once) and records its index for its record.
    static void addActor(Actor actor) {
        if (findActor(actor.listIndex) == null) {
            nextActor[actor.listIndex] = listHead;
            listHead = actor.listIndex;
        }
        if (actor.actorId >= 0) {
            actorSlots[actor.actorId] = actor.listIndex;
        }
    }

    /// The actor at that index when it is in play.
    static Actor findActor(int index) {
        for (int i = listHead; i >= 0; i = nextActor[i]) {
            if (i == index) {
                return actors[i];
            }
        }
        return null;
    }

    /// Brings the record's actor into play, whatever its stored flags say.
    static Actor spawnFromSlot(int id) {
        Actor a = allocActor(id, true);
        if (a != null) {
            a.reset();
        }
        return a;
    }

    /// Moves and cuts box so it lies inside bounds.
    static void fitBox(short[] box, short[] bounds) {
        for (int i = 0; i < 2; i++) {
            box[i] = (short) Math.min(Math.max(box[i], bounds[i]), bounds[i + 2]);
            box[i + 2] = (short) Math.max(Math.min(box[i + 2], bounds[i + 2]), box[i]);
        }
    }

    /// The box's top-left tile as one number: column in the low 16 bits, row above.
    static int boxKey(short[] box) {
        return (box[0] >> 4 & 0xffff) | box[1] >> 4 << 16;
    }

    /// Attaches an actor to the actor in play for its groupId.
    static void checkAttach(Actor actor) {
        int index = actorSlots[actor.groupId];
        if (index >= 0) {
            actor.target = actors[index];
            actor.attached = true;
        }
    }

    /// Takes a released actor out of the list and out of every reference to it.
    private static void unlink(int index) {
        Actor gone = actors[index];
        if (listHead == index) {
            listHead = nextActor[index];
        } else {
            for (int i = listHead; i >= 0; i = nextActor[i]) {
                if (nextActor[i] == index) {
                    nextActor[i] = nextActor[index];
                    break;
                }
            }
        }
        if (gone.actorId >= 0 && actorSlots[gone.actorId] == index) {
            actorSlots[gone.actorId] = -1;
        }
        for (int i = 0; i < POOL; i++) {
            if (actors[i].target == gone) {
                actors[i].target = null;
                actors[i].attached = false;
            }
        }
        if (focusActor == gone) {
            focusActor = null;
        }
    }

    // ---- values the objects set ----

    static boolean canUpdate(int kind) {
        return !paused;
    }

    static void setPaused(boolean p) {
        paused = p;
    }

    static void setPhase(int p) {
        phase = p;
    }

    /// Aims the camera's centre at (x, y), kept inside the stage bounds.
    static void pointAt(int x, int y) {
        cameraX = Math.max(stageBounds[0], Math.min(x - SCREEN_W / 2, stageBounds[2] - SCREEN_W));
        cameraY = Math.max(stageBounds[1], Math.min(y - SCREEN_H / 2, stageBounds[3] - SCREEN_H));
    }

    static short decodeShort(byte hi, byte lo) {
        return (short) (hi << 8 | lo & 0xff);
    }

    static int scriptSetFor(int actorId) {
        for (int i = 0; i < scriptOwner.length; i++) {
            if (scriptOwner[i] == actorId) {
                return i;
            }
        }
        return -1;
    }

    static void setScriptLock(boolean lock) {
        scriptLock = lock;
    }

    static void setScriptMode(int mode) {
        gameMode = mode;
    }

    static void triggerScriptEvent() {
        lastTrigger++;
    }

    /// Stores the stage's records, which a restart loads.
    static void saveGame() {
        try {
            byte[] data = new byte[slotData.length * 2];
            for (int i = 0; i < slotData.length; i++) {
                StageData.putShort(data, i * 2, slotData[i]);
            }
            RecordStore rs = RecordStore.openRecordStore(StageData.SAVE, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- the loop ----

    /// One step of play: scripts, every actor in play, releases, the camera, the run's end.
    static void tick() {
        if (gameState != 4 || !canUpdate(0)) {
            return;
        }
        player.leftEnemy = null;
        player.rightEnemy = null;
        if (focusIndex >= 0) {
            if (focusState == -1) {
                frameCounter = 0;
                for (int t = 0; t < scriptActors[focusIndex].length; t++) {
                    int id = scriptActors[focusIndex][t];
                    Actor a = actorSlots[id] >= 0 ? actors[actorSlots[id]] : spawnFromSlot(id);
                    if (a != null) {
                        a.scriptIndex = t;
                        a.scriptStep = 0;
                    }
                }
            }
            focusState = frameCounter / 3;
        }
        boolean scripted = false;
        for (tickCursor = listHead; tickCursor >= 0; ) {
            int i = tickCursor;
            Actor a = actors[i];
            if (focusIndex >= 0 && a.scriptIndex >= 0) {
                a.runScript();
                scripted |= a.scriptIndex >= 0;
            } else {
                a.think();
            }
            a.advanceAnimation();
            a.updateAttachedPose();
            if (tickCursor == i) {
                tickCursor = nextActor[i];
            }
        }
        if (focusIndex >= 0) {
            frameCounter++;
            // A focus taken during this tick starts its tracks on the next.
            if (!scripted && focusState != -1) {
                endFocus();
            }
        }
        for (int i = listHead; i >= 0; ) {
            int next = nextActor[i];
            if (actors[i].hasFlag(-2147483520) && actors[i].release()) {
                unlink(i);
            }
            i = next;
        }
        followPlayer();
        if (shaking && --shakeFrames <= 0) {
            shaking = false;
        }
        if (exitReached) {
            StageData.finished = true;
            gameState = 6;
        }
        Input.pressed = 0;
        Input.repeated = 0;
    }

    /// The script is over: its trigger goes, the player is free and nobody is slowed.
    private static void endFocus() {
        focusIndex = -1;
        focusId = -1;
        if (focusActor != null) {
            focusActor.deactivate(false);
        }
        focusActor = null;
        setScriptLock(false);
        setScriptMode(-1);
    }

    /**
     * Centres the camera on the player, shifted by a zone's offsets (second byte x, low byte y,
     * centred on 8) and locked at cameraMinX/cameraMinY by the zone's bits.
     */
    static void followPlayer() {
        int f = player.attachFlagsA;
        int x = player.posX >> 8;
        int y = (player.posY >> 8) - 24;
        if ((f & 0xff00) != 0) {
            x -= ((f >> 8 & 0xff) - 8) * 11;
        }
        if ((f & 0xff) != 0) {
            y -= ((f & 0xff) - 8) * 13;
        }
        if ((f & 0x3000000) != 0) {
            x = Actor.cameraMinX;
        }
        if ((f & 0xa000000) != 0) {
            y = Actor.cameraMinY;
        }
        pointAt(x, y);
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void start() {
        loop = new Thread(this);
        loop.start();
    }

    void stop() {
        loop = null;
    }

    protected void hideNotify() {
        setPaused(true);
    }

    protected void showNotify() {
        setPaused(false);
    }

    // ---- keys ----

    private int keyBit(int keyCode) {
        if (keyCode == KEY_NUM5) {
            return 16384;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
            default:
                return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        if ((gameState == 5 || gameState == 6) && bit == 16) {
            StageData.load();
            return;
        }
        Input.down |= bit;
        Input.pressed |= bit;
    }

    protected void keyRepeated(int keyCode) {
        Input.repeated |= keyBit(keyCode);
    }

    protected void keyReleased(int keyCode) {
        Input.down &= ~keyBit(keyCode);
    }

    // ---- drawing ----

    protected void paint(Graphics g) {
        g.setColor(0x202040);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        if (player == null) {
            return;
        }
        int sx = cameraX;
        int sy = cameraY;
        if (shaking) {
            // Mode 1 shakes up and down, any other sideways.
            int d = (shakeFrames & 1) * 6 - 3;
            cameraX += shakeMode == 1 ? 0 : d;
            cameraY += shakeMode == 1 ? d : 0;
        }
        paintTiles(g);
        for (int i = listHead; i >= 0; i = nextActor[i]) {
            actors[i].paint(g);
        }
        cameraX = sx;
        cameraY = sy;
        paintStatus(g);
    }

    private static void paintTiles(Graphics g) {
        for (int row = cameraY >> 4; row <= cameraY + SCREEN_H >> 4; row++) {
            for (int col = cameraX >> 4; col <= cameraX + SCREEN_W >> 4; col++) {
                int type = TileMap.tileAt(col, row);
                int x = (col << 4) - cameraX;
                int y = (row << 4) - cameraY;
                if (type == 14) {
                    g.setColor(0xff3030);
                    g.fillRect(x, y + 8, 16, 8);
                } else if (type >= 10) {
                    g.setColor(type == 17 ? 0x806040 : 0x909090);
                    g.fillRect(x, y, 16, type == 17 ? 4 : 16);
                } else if (type >= 4) {
                    // A slope: one pixel column at a time up to its surface.
                    g.setColor(0x70a070);
                    for (int i = 0; i < 16; i++) {
                        int sub = (TileMap.tileFlags & 128) == 0 ? 16 - i : i;
                        int h = type <= 6 ? ((6 - type << 4) + sub) / 3 : type >= 8 ? ((9 - type << 4) + sub) / 2 : 16;
                        g.fillRect(x + i, y + 16 - h, 1, h);
                    }
                }
            }
        }
    }

    private static void paintStatus(Graphics g) {
        g.setColor(0x400000);
        g.fillRect(4, 4, 52, 6);
        g.setColor(0xff4040);
        g.fillRect(5, 5, 50 * Math.max(player.stats[0], 0) / Player.maxHealth, 4);
        g.setColor(0x000040);
        g.fillRect(4, 12, 52, 6);
        g.setColor(0x40a0ff);
        g.fillRect(5, 13, 50 * energy / maxEnergy, 4);
        g.setColor(0xffff00);
        for (int i = 0; i < buffCount; i++) {
            g.fillRect(60 + i * 8, 4, 6, 6);
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (phase == 2) {
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        }
        String text = gameState == 5 ? "GAME OVER" : gameState == 6 ? "STAGE CLEAR" : pendingLabel;
        if (text != null) {
            g.setColor(0xffffff);
            g.drawString(text, SCREEN_W / 2, 60, Graphics.TOP | Graphics.HCENTER);
        }
        if (gameState == 5 || gameState == 6) {
            g.drawString("FIRE: play again", SCREEN_W / 2, 80, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
