/*
 * Base behaviour for every game object: list binding, global slot mirroring, sprite-sheet
 * animation, fixed-point motion with tile collision, and scripted movement. An actor is bound with
 * enter or create, whose reset loads class health, starts the current action and registers the
 * actor with GameCanvas. startAnimation loads per-action motion from the sprite sheet, and
 * refreshFrameBoxes rebuilds the twelve-slot boundingBox that copyBox and the collision code read.
 * Each tick updatePhysics sweeps box A through the tile map, calls moveBoxCheck to fill the static
 * tile flags, and then lets resolveCollision push the actor out of its target before the pending
 * displacement is applied. The static scratch boxes and tile flags are shared by all actors, so
 * their contents hold only until the next geometry call. Subclasses supply think, paint and
 * getFrames.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of all actors. Positions and speeds are in 1/256 pixel (pixel << 8), boxes in pixels
 * relative to the position, and tiles are 16 pixels. listIndex is the list index while in use and
 * negative once released.
 */
public abstract class Actor {

    /**
     * Actor whose box A resolveCollision pushes this one out of; reset and detachTarget set it
     * back to null.
     */
    Actor target;
    int listIndex;
    /**
     * Index into GameCanvas.slotBase. A negative id means the actor has no global slot, so
     * getGlobalSlot returns 0 and setGlobalSlot does nothing.
     */
    int actorId;
    /**
     * Indexes the per-class tables classMaxHealth, classAnimation and classFlags; create and enter
     * set it before reset reads it.
     */
    int classId;
    /**
     * tryAttach proceeds only while this is above -1, and create starts each new actor at -1.
     */
    int groupId;
    public boolean active;
    int posX;
    int posY;
    /**
     * Horizontal position recorded by reset, in the same 1/256-pixel units as posX.
     */
    int spawnX;
    /**
     * Velocities and accelerations are per tick in 1/256 pixel and pass through scaleSpeed before
     * use; acceleration is added after the position has moved.
     */
    int velX;
    int velY;
    int accelX;
    int accelY;
    int maxHealth;
    /**
     * Zeroed by reset and by setState.
     */
    int idleTicks;
    /**
     * setState keeps the old value in prevState and copies both into stats[16] and stats[17].
     */
    int state;
    int animationId;
    int actionId;
    /**
     * Current frame within actionId; the animation methods keep it in 0 to frameCounts[actionId] -
     * 1.
     */
    int sequenceIndex;
    /**
     * Grows by frameStep until the frame's duration is reached, then returns to 0. startAnimation
     * starts it at -1 instead when the flag that stops it in advanceAnimation is set.
     */
    int frameTimer;
    /**
     * Twelve slots in pixels relative to the position: 0-3 box A and 4-7 box B as left, top,
     * right, bottom; 8 is box A's edge on the facing side and 9 the opposite edge; 10 and 11 are
     * box A's horizontal and vertical midpoints. refreshFrameBoxes fills it and mirror flips it.
     */
    short[] boundingBox;

    /// Scratch buffer reused by many geometry queries to avoid allocations.
    static short[] scratchBoxA = new short[4];
    /// Second scratch buffer (paired with scratchBoxA).
    static short[] scratchBoxB = new short[4];

    /**
     * Twenty-three general counters, all zeroed by reset.
     */
    int[] timers;
    /**
     * stats[0] is health, checked by takeDamage and kept in 0..stats[1] by clampStats; stats[2] is
     * kept in 0..stats[3]; setState writes the new and previous state into stats[16] and
     * stats[17].
     */
    short[] stats;
    /**
     * While above zero, takeDamage refuses any damage.
     */
    int stunTimer;
    int prevState;
    /**
     * Extra duration units added to the current forward frame; finishSpawn loads it from the hit
     * pause byte and each frame change sets it back to 0.
     */
    private byte subFrame;
    /**
     * Through setFlag and clearFlag only the low 30 bits change; enter assigns the whole word
     * directly.
     */
    int flags;
    /**
     * Row of the current focus script set, or -1 when no script runs; release refuses to free an
     * actor with a script while a focus set is active.
     */
    int scriptIndex;
    /**
     * Index of the current 9-byte entry inside the script row, moved forward and backward by
     * runScript.
     */
    int scriptStep;

    /**
     * Displacement for the current tick in 1/256 pixel, computed by updatePhysics and added to the
     * position after resolveCollision, which may zero it first.
     */
    private int pendingDx;
    private int pendingDy;
    /**
     * World-space copy of box A taken at the start of the sweep.
     */
    private short[] collisionBox;
    /**
     * Limits the swept leading edges while clipped is true; resetCollision opens it to the whole
     * short range and clears clipped.
     */
    private short[] clipBox;
    private boolean clipped;

    /**
     * Mode bits read by updatePhysics: 0x1000000 turns on the tile sweep, 1 adds a downward ground
     * probe when velY is 0, 8 cancels a probe that finds no ground, 0x10 keeps blocked motion
     * proportional, and 0x20 keeps the actor from moving.
     */
    int physicsFlags;
    /**
     * Extra horizontal displacement in 1/256 pixel added to velX for a single sweep and then
     * zeroed; setLift loads it from the push byte.
     */
    int jumpSpeed;
    private int collisionFlagsA;
    /**
     * Result bits of the last sweep: 1 and 2 report the ground probe, 4 a horizontal tile stop, 8
     * a vertical stop or floor snap, 64 or 128 the slope direction, and 256 a slope from the
     * divisor-2 group.
     */
    private int collisionFlags;
    /**
     * snapshotPos and prevBox hold int copies of the resolved and original boxes, used to get
     * whole-pixel deltas of the leading edges.
     */
    private int[] snapshotPos;
    private int[] prevBox;
    /**
     * The collision box with its leading edges moved by the tick's displacement and then snapped
     * back at blocking tiles.
     */
    private short[] resolvedBox;
    /**
     * Snap offsets indexed by edge: a leading edge at index 0 or 1 lands on the first pixel after
     * the blocking tile, one at index 2 or 3 on the last pixel before it. Moving right into tile
     * column 5 gives (5 << 4) - 1 = 79; moving left into column 5 gives 96.
     */
    private static final short[] snapTileOffset = {1, 1, 0, 0};
    private static final short[] snapPixelOffset = {0, 0, -1, -1};
    /**
     * Tile-kind bit sets: a tile of kind k stops vertical motion when bit k of tileMaskA is set
     * and horizontal motion when bit k of tileMaskB is set. updatePhysics rewrites the bit of
     * value 2 in tileMaskB for each actor it sweeps.
     */
    private static int tileMaskA = 232576;
    private static int tileMaskB = 101376;

    /**
     * Results of the last moveBoxCheck call, shared by all actors, so a caller has to read them
     * right after the check; resolveCollision can also raise ceilingHit and solidAhead.
     */
    static boolean blockedTop;
    static boolean wallNear;
    static boolean wallLeft;
    static boolean wallRight;
    static boolean ceilingHit;
    static boolean solidAhead;
    static boolean solidMid;
    static boolean solidLeftEdge;
    static boolean solidRightEdge;
    static boolean solidBelow;

    /**
     * Grab point in 1/256 pixel. ledgeX and ledgeY are also written by the kind-16, hazardAbove
     * and ledgeBelow cases, which leave ledgeHit unset, and moveBoxCheck does not reset them.
     */
    static boolean ledgeHit;
    static int ledgeX;
    static int ledgeY;

    static int reserveX;
    static int reserveY;
    /**
     * Raised together with slopeX, slopeY and slopeDir when a kind-11 tile lies in the scanned
     * floor row; the coordinates are in 1/256 pixel.
     */
    static boolean ladderHit;

    static boolean ledgeBelow;
    static boolean hazardAbove;
    static int slopeX;
    static int slopeY;
    static int slopeDir;

    /**
     * spikeX is in 1/256 pixel, placed at the facing edge of the near bottom tile.
     */
    static boolean spikeHit;
    static int spikeX;
    static boolean auxScanFlag, auxWallFlag, auxFloorFlag;

    /**
     * Each is -1 or 10 after resolveCollision ran with a target; 10 marks the side where the
     * target was met.
     */
    private byte bumpRightHit;
    private byte bumpDownHit;
    private byte bumpLeftHit;
    private byte bumpUpHit;
    /**
     * Counts tickCounter calls; a negative value makes the next call restart the period.
     */
    private int tickCount;

    public byte[][] frameDataA;
    public byte[][] frameDataB;

    public short spawnSeq;
    public short spawnFlags = 0;
    public byte[] scratchBytes;
    public boolean attached;

    public static final byte[] actionCodes = {2, 3, 8, 9, 7};

    /**
     * Read by updateAttachedPose: the low byte is a vertical offset, the second byte a horizontal
     * offset, and bits 0x1000000, 0x2000000 and 0x8000000 request clampToBounds. A zero byte in
     * attachFlagsA falls back to the same byte of attachFlagsB.
     */
    int attachFlagsA;
    int attachFlagsB;

    static int cameraMinX;
    static int cameraMinY;
    /**
     * Horizontal limits in pixels used by clampToBounds.
     */
    public static int boundLeft;
    public static int boundRight;

    private byte[] attachBytes = new byte[4];  // [0]=damage, [1]=action, [2]=push, [3]=sub frame delay
    /**
     * Stays -1 until setVariant stores a value.
     */
    int variant = -1;
    /**
     * Holds the String[3] entries appended by addLabel.
     */
    private Vector labels;

    /**
     * Allocates each per-actor array once, so reset and the collision code reuse them without
     * allocating.
     */
    public Actor() {
        boundingBox = new short[12];
        collisionBox = new short[4];
        clipBox = new short[4];
        snapshotPos = new int[4];
        prevBox = new int[4];
        resolvedBox = new short[4];
        timers = new int[23];
        stats = new short[18];
        // -1 lets the first tickCounter call start a fresh period.
        tickCount = -1;
        subFrame = 0;
        scriptStep = 0;
        labels = new Vector();
    }

    /**
     * Restores the actor to its class defaults at its current position and registers it. classId
     * and actionId must already be set, because both are read here.
     */
    void reset() {
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        stunTimer = 0;
        // maxHealth comes from the class table, so classId has to index it.
        maxHealth = GameCanvas.classMaxHealth[classId];
        idleTicks = 0;
        // Setting this flag makes the startAnimation call below load the action's motion row,
        // replacing the zeroed velocities.
        setFlag(1090519040);
        spawnX = posX;

        for (int i = 0; i < timers.length; i++) {
            timers[i] = 0;
        }

        scriptIndex = -1;
        target = null;
        startAnimation(actionId);
        // Registration follows startAnimation, so the actor is added with the boxes of its first
        // frame already in place.
        GameCanvas.addActor(this);
        setFlag(1074266112);
    }


    /**
     * Binds a free actor (listIndex < 0) to list index listIndex. For id >= 0 it loads class,
     * position (pixels, stored as 1/256), group, action and state from the global slots. Fails
     * when the actor is in use, or when the stored flags carry -2147483646 and ignoreType is
     * false; actorId and flags are overwritten even then.
     */
    final boolean enter(int listIndex, int id, boolean ignoreType) {
        if (this.listIndex >= 0) {
            return false;
        }

        actorId = id;

        if (actorId >= 0) {
            flags = getGlobalSlot(2);
            if (!ignoreType && hasFlag(-2147483646)) {
                return false;
            }

            classId = getGlobalSlot(0);
            // Slots 8 and 9 hold pixels; shifting by 8 gives 1/256 units, so a stored 100 becomes
            // 25600.
            posX = getGlobalSlot(8) << 8;
            posY = getGlobalSlot(9) << 8;
            groupId = getGlobalSlot(5);
            // The animation comes from the class table, not from a slot.
            animationId = GameCanvas.classAnimation[classId];
            actionId = getGlobalSlot(7);
            state = getGlobalSlot(3);
        } else {
            // An actor without a global slot gets a fixed flag word.
            flags = -2147483636;
        }

        // listIndex is set only on success, so a refused actor stays free for another enter.
        this.listIndex = listIndex;
        return true;
    }

    /**
     * Drops the player's held and touched references when they point at this actor, and this
     * actor's own target.
     */
    final void detachTarget() {
        if (GameCanvas.player.heldActor == this) {
            GameCanvas.player.heldActor = null;
        }
        if (GameCanvas.player.touchedActor == this) {
            GameCanvas.player.touchedActor = null;
        }
        if (this.target != null) {
            this.target = null;
        }
    }


    /**
     * Turns the actor around without moving box A in the world: posX shifts by left + right pixels
     * and the x-extents swap and negate. Example: left -4 and right 10 at x 100 move x to 106 and
     * the box to -10..4, so the world edges stay at 96 and 110. Slots 8 and 9 are negated in
     * place, box B is swapped like box A, then facing, velX and accelX flip.
     */
    final void mirror() {
        short left = this.boundingBox[0];
        short right = this.boundingBox[2];
        this.posX += left + right << 8;
        this.setBoxSlot(0, -right);
        this.setBoxSlot(2, -left);
        short front = this.boundingBox[8];
        short back = this.boundingBox[9];
        this.setBoxSlot(8, -front);
        this.setBoxSlot(9, -back);
        short a = this.boundingBox[4];
        short b = this.boundingBox[6];
        this.setBoxSlot(4, -b);
        this.setBoxSlot(6, -a);
        this.faceToward(-this.facingSign());
        this.velX = -this.velX;
        this.accelX = -this.accelX;
    }


//region damage / collision

    boolean takeDamage(int amount) {
        // Refuses while stunned or once health is already zero or less; the return value tells
        // whether the damage landed.
        if (stunTimer > 0 || stats[0] <= 0) {
            return false;
        }

        // Health may fall below zero here; clampStats raises it back to 0.
        stats[0] -= amount;
        setFlag(1074790400);
        return true;
    }


//endregion

//region geometry / boxes

    final boolean touches(Actor other, int dir) {
        // Tests this actor's box B against the other's box A in world pixels; dir plays no part,
        // and a null other gives false.
        if (other != null) {
            this.copyBox(2, scratchBoxA);
            other.copyBox(1, scratchBoxB);
            return Geometry.overlaps(scratchBoxA, scratchBoxB);
        }

        return false;
    }

    /**
     * Same box B against box A test as the two-argument form.
     */
    final boolean touches(Actor other) {
        if (other != null) {
            this.copyBox(2, scratchBoxA);
            other.copyBox(1, scratchBoxB);
            return Geometry.overlaps(scratchBoxA, scratchBoxB);
        }

        return false;
    }

    boolean setState(int next) {
        // -1 means keep the current state; nothing changes and false is returned.
        if (next == -1) {
            return false;
        }

        // Reset the tick counter
        tickCount = -1;

        writeSlotIfFlagged(actorId, (short) 3, next);
        prevState = state;
        state = next;

        // stats[16] receives the new state and stats[17] the previous one.
        this.stats[16] = (short) state;
        this.stats[17] = (short) prevState;
        idleTicks = 0;
        return true;
    }

    /**
     * Flags are set before startAnimation so the new action already sees them; with the
     * reverse-play flag, for instance, it begins on its last frame. A sequence of -1 keeps the
     * frame that startAnimation picked.
     */
    final void startAction(int action, int sequence, int flagsValue) {
        setFlag(flagsValue);
        startAnimation(action);
        if (sequence != -1) {
            sequenceIndex = sequence;
        }
    }

    /// Starts a new animation action. Sets up animation, frame data, and velocity from sprite.
    final boolean startAnimation(int action) {
        if (animationId < 0 || action < 0) {
            return false;
        }

        subFrame = 0;
        SpriteSheet sheet = GameCanvas.spriteSheets[animationId];
        actionId = action;

        // With this flag advanceAnimation plays backward, so the action starts on its last frame.
        if (hasFlag(1207959552)) {
            sequenceIndex = sheet.frameCounts[actionId] - 1;
        } else {
            sequenceIndex = 0;
        }

        // This flag keeps advanceAnimation from adding to frameTimer; the timer then starts at -1
        // instead of 0.
        if (hasFlag(1342177280)) {
            frameTimer = -1;
        } else {
            frameTimer = 0;
        }

        // Clears the end-reached flag that advanceAnimation raises when the sequence runs out.
        clearFlag(1140850688);
        // Loads the boxes of the chosen first frame.
        refreshFrameBoxes();

        // With this flag the action's motion row replaces the velocity: rows are five bytes per
        // motionIndex entry, and the first four bytes are pixels per tick shifted to 1/256.
        // Example: bytes 3, 0, 0, 1 give velX 768 and accelY 256. The pending displacement is
        // cleared as well.
        if (hasFlag(1090519040)) {
            pendingDy = 0;
            pendingDx = 0;
            SpriteSheet sh = GameCanvas.spriteSheets[this.animationId];
            byte[] data = sh.motions;
            int idx = sh.motionIndex[this.actionId] * 5;
            this.velX = data[idx] << 8;
            this.velY = data[idx + 1] << 8;
            this.accelX = data[idx + 2] << 8;
            this.accelY = data[idx + 3] << 8;

            // A left-facing actor gets its horizontal motion mirrored.
            if (this.hasFlag(-2147483647)) {
                this.velX = -this.velX;
                this.accelX = -this.accelX;
            }
        }

        // The flag stays set afterwards, so later calls also load motion unless a caller clears it
        // in between.
        setFlag(1090519040);
        return true;
    }

    /// Advances the animation frame forwards or backwards, looping or holding at the end.
    final void advanceAnimation() {
        if (animationId < 0 || actionId < 0) {
            return;
        }

        SpriteSheet sheet = GameCanvas.spriteSheets[animationId];
        // Forward playback; the else branch is the same walk run backward.
        if (!hasFlag(1207959552)) {
            if (!hasFlag(1342177280)) {
                frameTimer += frameStep();
            } else {
                setFlag(1140850688);
            }

            // Each frame has two shorts starting at sequenceOffsets[actionId]; bits 10-14 of the
            // first short give its duration, and the frame ends once frameTimer reaches (duration
            // + subFrame) * 3. Example: duration 4 with step 3 lasts four calls, with step 1
            // twelve.
            short offset = sheet.sequenceOffsets[actionId];
            try {
                if (frameTimer < ((sheet.sequences[offset + (sequenceIndex << 1)] >> 10 & 0x1f) + subFrame) * 3) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append("classID===").append(classId).append("&&&m_animationID=").append(animationId).append("***m_actionID=").append(actionId).append("$$$m_actorID==").append(actorId).toString());
                System.out.println(new StringBuffer().append("m_actionSequenceID =").append(sequenceIndex).toString());
                System.out.println(new StringBuffer().append("offset =").append(offset).toString());
                System.out.println(new StringBuffer().append("count=").append(sheet.frameCounts[actionId]).toString());
            }

            // A new frame clears the extra pause and the timer.
            subFrame = 0;
            frameTimer = 0;
            sequenceIndex++;
            if (sequenceIndex < sheet.frameCounts[actionId]) {
                refreshFrameBoxes();
                return;
            }

            // Past the last frame the end flag is raised; with the hold flag the actor stays on
            // the last frame, otherwise it loops to frame 0.
            setFlag(1140850688);
            if (hasFlag(1107296256)) {
                sequenceIndex--;
                return;
            } else {
                sequenceIndex = 0;
                refreshFrameBoxes();
                return;
            }
        } else {
            if (!hasFlag(1342177280)) {
                frameTimer += frameStep();
            } else {
                setFlag(1140850688);
            }

            // Backward frames use the plain duration, without subFrame.
            short offset = sheet.sequenceOffsets[actionId];
            try {
                if (frameTimer < (sheet.sequences[offset + (sequenceIndex << 1)] >> 10 & 0x1f) * 3) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append("classID===").append(classId).append("&&&m_animationID=").append(animationId).append("***m_actionID=").append(actionId).append("$$$m_actorID==").append(actorId).toString());
                System.out.println(new StringBuffer().append("m_actionSequenceID =").append(sequenceIndex).toString());
                System.out.println(new StringBuffer().append("offset =").append(offset).toString());
                System.out.println(new StringBuffer().append("count=").append(sheet.frameCounts[actionId]).toString());
            }

            frameTimer = 0;
            sequenceIndex--;
            if (sequenceIndex >= 0) {
                refreshFrameBoxes();
                return;
            }

            // Before frame 0 the same end handling applies: hold on frame 0 or loop to the last
            // frame.
            setFlag(1140850688);
            if (hasFlag(1107296256)) {
                sequenceIndex++;
                return;
            } else {
                sequenceIndex = sheet.frameCounts[actionId] - 1;
                refreshFrameBoxes();
                return;
            }
        }
    }

    /// Attempts to release this actor. Returns false while a script or a flag holds it.
    final boolean release() {
        if (listIndex < 0) {
            return false;
        }

        // An actor running a script stays in use while any focus script set is active.
        if (GameCanvas.focusIndex >= 0 && scriptIndex >= 0) {
            return false;
        }

        // This flag also keeps the actor in use.
        if (hasFlag(-2147483392)) {
            return false;
        }

        // A negative listIndex lets enter claim this actor again.
        listIndex = -1;

        return true;
    }

    /// Sets actor facing based on direction sign. Negative = left, positive = right.
    final void faceToward(int dx) {
        // A dx of 0 leaves the facing unchanged.
        if (dx < 0) {
            setFlag(-2147483647);
        } else if (dx > 0) {
            clearFlag(-2147483647);
        }
    }

    /// Sets actor facing based on relative position. Faces this actor toward the other.
    final void faceActor(Actor other) {
        faceToward(other.posX - posX);
    }

    /// Returns -1 if facing left, 1 if facing right.
    final int facingSign() {
        if (hasFlag(-2147483647)) {
            return -1;
        }

        return 1;
    }

    /// Returns 1 for zero, -1 otherwise.
    static int signOf(int value) {
        if (value == 0) {
            return 1;
        }

        return -1;
    }

    /// Sets actor position directly with stage-pixel to fixed-point shifting.
    final void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    /// True when the other actor lies on the side this actor faces away from.
    final boolean isBehind(Actor other) {
        // The expression is (posX - other.posX) ^ facingSign(). XOR with 1 keeps the sign of the
        // difference and XOR with -1 inverts it (~d is negative exactly when d >= 0), so facing
        // right it is true when the other has a larger x, and facing left when its x is equal or
        // smaller.
        return ((posX - other.posX ^ facingSign()) < 0);
    }

//endregion

//region flags / class properties

    final boolean hasFlag(int mask) {
        // The top two bits of the mask are dropped, and the test passes only when every remaining
        // bit is set, not just one of them.
        int m = mask & 0x3fffffff;
        return (flags & m) == m;
    }

    /**
     * setFlag and clearFlag also drop the top two mask bits, so through these helpers those bits
     * of flags never change.
     */
    final void setFlag(int mask) {
        flags |= mask & 0x3fffffff;
    }

    final void clearFlag(int mask) {
        flags &= ~(mask & 0x3fffffff);
    }

    /**
     * Unlike hasFlag, true when any bit of the mask is set in the class's flag word.
     */
    final boolean hasClassFlag(int mask) {
        return (GameCanvas.classFlags[classId] & mask) != 0;
    }

//endregion

//region slot helpers

    final void setGlobalSlot(short slot, int value) {
        // Writes to slotData at slotBase[actorId] plus the low byte of slot, truncated to a short;
        // bits above the low byte do not move the index.
        if (actorId < 0) {
            return;
        }

        if (actorId >= 0) {
            GameCanvas.slotData[(slot & 0xFF) + GameCanvas.slotBase[actorId]] = (short) value;
        }
    }

    /**
     * Same addressing as setGlobalSlot; an actor without a slot reads 0.
     */
    final short getGlobalSlot(int slot) {
        if (actorId < 0) {
            return 0;
        }

        return GameCanvas.slotData[(slot & 0xFF) + GameCanvas.slotBase[actorId]];
    }

//endregion

//region scripting / state

    final void claimTarget() {
        // Proceeds only when the player's box A overlaps this actor's stored slot box and the
        // player still has health.
        if (!boxIntersects(GameCanvas.player) || GameCanvas.player.stats[0] <= 0) {
            return;
        }

        // A different focus actor loses its script and is deactivated before this one takes over.
        if (GameCanvas.focusActor != null && GameCanvas.focusActor != this) {
            GameCanvas.focusActor.scriptIndex = -1;
            GameCanvas.focusActor.deactivate(false);
        }

        setFlag(-2147483646);
        // The script set is chosen from actorId, and focusState restarts at -1 for runScript.
        GameCanvas.focusIndex = GameCanvas.scriptSetFor(actorId);
        GameCanvas.focusId = actorId;
        GameCanvas.focusActor = this;
        GameCanvas.focusState = -1;
    }

    /**
     * Same takeover as claimTarget without the box test; only the player's health is checked.
     */
    final void claimTargetNoCheck() {
        if (GameCanvas.player.stats[0] <= 0) {
            return;
        }

        if (GameCanvas.focusActor != null && GameCanvas.focusActor != this) {
            GameCanvas.focusActor.scriptIndex = -1;
            GameCanvas.focusActor.deactivate(false);
        }

        setFlag(-2147483646);
        GameCanvas.focusIndex = GameCanvas.scriptSetFor(actorId);
        GameCanvas.focusId = actorId;
        GameCanvas.focusActor = this;
        GameCanvas.focusState = -1;
    }

    /**
     * Each entry is 9 bytes: a start time in bytes 0-1, an action in byte 2, x and y pixels in
     * bytes 4-7 and control bits in byte 8. The loop moves scriptStep until its entry brackets
     * focusState, then the entry is applied or the position is interpolated.
     */
    final void runScript() {
        byte[] script = GameCanvas.scripts[GameCanvas.focusIndex][scriptIndex];
        int count = script.length / 9;
        int entry;

        while (true) {
            entry = scriptStep * 9;
            byte code = script[entry + 8];

            // An entry is applied only when its start equals focusState, and only on ticks where
            // frameCounter is a multiple of 3.
            if (GameCanvas.focusState == GameCanvas.decodeShort(script[entry], script[entry + 1])) {
                if (GameCanvas.frameCounter % 3 == 0) {
                    // Control bit 2 clears this flag and its absence sets it; bit 1 chooses facing
                    // left.
                    if ((code & 2) == 2) {
                        clearFlag(-2147483640);
                    } else {
                        setFlag(-2147483640);
                    }

                    if ((code & 1) == 1) {
                        setFlag(-2147483647);
                    } else {
                        clearFlag(-2147483647);
                    }

                    // Bit 8 ends the script; bit 4 ends it and deactivates this actor unless it is
                    // the focus actor.
                    if ((code & 8) == 8) {
                        scriptIndex = -1;
                        return;
                    }

                    if ((code & 4) == 4 && actorId != GameCanvas.focusId) {
                        scriptIndex = -1;
                        deactivate(false);
                        return;
                    }

                    int command = script[entry + 2] & 255;
                    // The entry's pixel position is applied at once, in 1/256 units.
                    posX = GameCanvas.decodeShort(script[entry + 4], script[entry + 4 + 1]) << 8;
                    posY = GameCanvas.decodeShort(script[entry + 6], script[entry + 6 + 1]) << 8;

                    // Class 1 actors also drive GameCanvas script state from the command code;
                    // codes 9 to 13 pick a mode or the switch, and any other code calls
                    // triggerScriptEvent when animationId is 3.
                    if (this.classId == 1) {
                        if (command == 1) {
                            GameCanvas.setScriptLock(true);
                        } else if (command == 2) {
                            GameCanvas.setScriptLock(false);
                        } else if (command == 3) {
                            GameCanvas.lastTrigger = 0;
                        } else if (command == 6) {
                            // command 6 changes nothing here
                        } else if (command == 7) {
                            GameCanvas.pendingLabel = null;
                        }

                        if (command == 9) {
                            GameCanvas.setScriptMode(1);
                        } else if (command == 10) {
                            GameCanvas.setScriptMode(2);
                        } else if (command == 11) {
                            GameCanvas.setScriptMode(0);
                        } else if (command == 12) {
                            GameCanvas.scriptSwitch = false;
                        } else if (command == 13) {
                            GameCanvas.scriptSwitch = true;
                        } else if (animationId == 3) {
                            GameCanvas.triggerScriptEvent();
                        }
                    }

                    // Clearing this flag first makes startAnimation start frameTimer at 0, so the
                    // command's action animates normally.
                    clearFlag(1342177280);
                    startAnimation(command);
                }
                break;
            } else if (GameCanvas.focusState >
                    (GameCanvas.decodeShort(script[script.length - 9], script[script.length - 9 + 1]) & '\uffff') ||
                    (GameCanvas.focusState > GameCanvas.decodeShort(script[entry], script[entry + 1]) &&
                            GameCanvas.focusState < GameCanvas.decodeShort(script[entry + 9], script[entry + 1 + 9]))) {
                break;
            } else {
                // Walk back while focusState is earlier than this entry; running off the front
                // clears the flag, rests on entry 0 and returns.
                if (GameCanvas.focusState < GameCanvas.decodeShort(script[entry], script[entry + 1])) {
                    scriptStep--;
                    if (scriptStep < 0) {
                        clearFlag(-2147483640);
                        scriptStep = 0;
                        return;
                    }
                    continue;
                }

                // Walk forward once focusState reaches the next entry's start.
                if (GameCanvas.focusState >= GameCanvas.decodeShort(script[entry + 9], script[entry + 1 + 9])) {
                    scriptStep++;
                }
            }
        }

        // With no motion the position is interpolated linearly between this entry and the next,
        // three ticks per time unit. Example: x from 0 to 30, starts 10 and 20, frameCounter 45:
        // span 30, step 15, x 15 pixels, posX 3840.
        if (velX == 0 && velY == 0 && accelX == 0 && accelY == 0) {
            // Interpolate between this script entry's position and the next one
            if (scriptStep < count - 1) {
                short x0 = GameCanvas.decodeShort(script[entry + 4], script[entry + 4 + 1]);
                short y0 = GameCanvas.decodeShort(script[entry + 6], script[entry + 6 + 1]);
                short x1 = GameCanvas.decodeShort(script[entry + 4 + 9], script[entry + 4 + 9 + 1]);
                short y1 = GameCanvas.decodeShort(script[entry + 6 + 9], script[entry + 6 + 9 + 1]);
                int span = (GameCanvas.decodeShort(script[entry + 9], script[entry + 1 + 9]) - GameCanvas.decodeShort(script[entry], script[entry + 1])) * 3;
                int step = GameCanvas.frameCounter - GameCanvas.decodeShort(script[entry], script[entry + 1]) * 3;
                posX = x0 + (x1 - x0) * step / span << 8;
                posY = y0 + (y1 - y0) * step / span << 8;
            }
            return;
        } else {
            // Otherwise the actor moves freely: acceleration is added before the position, both
            // scaled for slow mode.
            velX += scaleSpeed(accelX);
            velY += scaleSpeed(accelY);
            posX += scaleSpeed(velX);
            posY += scaleSpeed(velY);
            return;
        }
    }

//endregion

//region static box helper

    final boolean overlapsBox(Actor other) {
        // Compares both actors' box A in world pixels.
        copyBox(1, scratchBoxA);
        other.copyBox(1, scratchBoxB);
        return Geometry.overlaps(scratchBoxA, scratchBoxB);
    }

    // Tests the other actor's hurt box against the box stored in this actor's slot
    final boolean boxIntersects(Actor other) {
        other.copyBox(1, scratchBoxA);
        loadSlotBox(actorId, scratchBoxB);
        return Geometry.overlaps(scratchBoxA, scratchBoxB);
    }

    /**
     * Compares the two stored slot boxes (slots 10-13), which setBox writes; the live animation
     * boxes take no part.
     */
    public final boolean overlapsActorBox(Actor other) {
        loadSlotBox(this.actorId, scratchBoxA);
        loadSlotBox(other.actorId, scratchBoxB);
        return Geometry.overlaps(scratchBoxA, scratchBoxB);
    }

    /// Copies the current frame's boxes into boundingBox, mirrored when facing left.
    private void refreshFrameBoxes() {
        SpriteSheet sheet = GameCanvas.spriteSheets[animationId];
        // Box kinds 1 and 2 give box A and box B of the current frame as left, top, right, bottom.
        short[] boxA = sheet.getBoxes(1, actionId, sequenceIndex);
        short[] boxB = sheet.getBoxes(2, actionId, sequenceIndex);

        setBoxSlot(1, boxA[1]);
        setBoxSlot(3, boxA[3]);
        setBoxSlot(5, boxB[1]);
        setBoxSlot(7, boxB[3]);
        // Vertical midpoint, (top + bottom) >> 1: top -20 and bottom 0 give -10.
        setBoxSlot(11, boxA[1] + boxA[3] >> 1);

        // Facing left negates and swaps the x-extents so left stays at most right, turning -4..10
        // into -10..4; slot 8 remains the edge on the facing side.
        if (facingSign() == -1) {
            setBoxSlot(0, -boxA[2]);
            setBoxSlot(2, -boxA[0]);
            setBoxSlot(4, -boxB[2]);
            setBoxSlot(6, -boxB[0]);
            setBoxSlot(8, -boxA[2]);
            setBoxSlot(9, -boxA[0]);
            setBoxSlot(10, -(boxA[2] + boxA[0] >> 1));
        } else {
            setBoxSlot(0, boxA[0]);
            setBoxSlot(2, boxA[2]);
            setBoxSlot(4, boxB[0]);
            setBoxSlot(6, boxB[2]);
            setBoxSlot(8, boxA[2]);
            setBoxSlot(9, boxA[0]);
            setBoxSlot(10, boxA[2] + boxA[0] >> 1);
        }
    }

    private void setBoxSlot(int index, int value) {
        boundingBox[index] = (short) value;
    }

    final void copyBox(int flag, short[] out) {
        // Flag 1 selects box A and any other value box B; the copy is then moved by the
        // whole-pixel position.
        int offset = (flag == 1) ? 0 : 4;
        System.arraycopy(this.boundingBox, offset, out, 0, 4);
        Geometry.translate(out, posX >> 8, posY >> 8);
    }

    final void exportBox(int flag, short[] out) {
        // Copies box A relative to the position for any flag value, without translation.
        System.arraycopy(this.boundingBox, 0, out, 0, 4);
    }

    static short[] loadSlotBox(int actor, short[] out) {
        // Reads the four shorts starting at slot 10 of the actor's slot block into out and returns
        // out.
        System.arraycopy(GameCanvas.slotData, GameCanvas.slotBase[actor] + 10, out, 0, 4);
        return out;
    }

    static void writeSlotIfFlagged(int actor, short slot, int value) {
        // Writes only when slot carries bit 0x4000; the index uses the low byte only.
        if ((slot & 0x4000) == 16384) {
            GameCanvas.slotData[(slot & 0xFF) + GameCanvas.slotBase[actor]] = (short) value;
        }
    }

//endregion

    final void deactivate(boolean overwriteSlot) {
        // An actor that is not in the list is left untouched.
        if (listIndex < 0) {
            return;
        }

        setFlag(-2147483520);
        clearFlag(-2147483392);
        setFlag(-2147483646);
        velX = 0;

        if (actorId >= 0) {
            // Slot 2 keeps the low byte and bits 0x30000000 of the flag word.
            setGlobalSlot((short) 2, flags & 0x300000ff);
        }

        // Read first so tickCursor can move to the next actor in the list when it pointed at this
        // one.
        int nextIndex = GameCanvas.nextActor[listIndex];

        // References are dropped only while GameCanvas still finds an actor at this list index.
        if (GameCanvas.findActor(listIndex) != null) {
            detachTarget();
            if (GameCanvas.tickCursor == listIndex) {
                GameCanvas.tickCursor = nextIndex;
            }
        }

        setGlobalSlot((short) 2, flags & 0x300000ff);
    }

    /**
     * Per-tick behaviour supplied by each subclass.
     */
    abstract void think();

    abstract void paint(Graphics g);

    /**
     * Clears the physics mode, push and collision results, and opens the clip box to the whole
     * short range so no leading edge is clipped.
     */
    protected final void resetCollision() {
        physicsFlags = 0;
        jumpSpeed = 0;
        collisionFlagsA = 0;
        collisionFlags = 0;
        this.clipBox[0] = -32767;
        this.clipBox[1] = -32767;
        this.clipBox[2] = 32767;
        this.clipBox[3] = 32767;
        this.clipped = false;
    }

    /**
     * Moves the actor by one tick. With tile collision enabled, the hurt box is
     * swept against the tile map, snapped onto slopes and floors, and the tile
     * flags are refreshed; the target actor's box is then resolved as well.
     */
    public final void updatePhysics() {
        // The tile sweep runs only with this bit; otherwise the velocity passes straight to the
        // pending displacement and no tile flags are computed.
        if ((physicsFlags & 0x1000000) != 0) {
            copyBox(1, collisionBox);
            collisionFlags = 0;
            // A box of zero width or height skips the sweep and keeps the previous pendingDx and
            // pendingDy, though moveBoxCheck still runs below.
            if (collisionBox[0] != collisionBox[2] && collisionBox[1] != collisionBox[3]) {
                // jumpSpeed counts for this sweep only and is zeroed further down.
                int dxA = velX + jumpSpeed;
                int dyA = velY;
                // A resting actor with the ground-probe bit probes 20 pixels down (5120 / 256) and
                // marks bit 1 so the result can be judged below.
                if (velY == 0 && (physicsFlags & 1) != 0) {
                    collisionFlags |= 1;
                    dyA = 5120;
                }

                // Leading-edge indices: 2 when moving right or still, 0 when moving left; 3 when
                // moving down or still, 1 when moving up.
                int iX = (dxA >= 0) ? 2 : 0;
                int iY = (dyA >= 0) ? 3 : 1;
                System.arraycopy(collisionBox, 0, resolvedBox, 0, 4);
                // Only the leading edges move; a right edge at 26 with dxA 768 becomes 29.
                resolvedBox[iX] += dxA >> 8;
                resolvedBox[iY] += dyA >> 8;
                int hitBits = 0;
                int resultBits;
                // If neither leading edge crosses a whole pixel there is nothing to test.
                if (resolvedBox[iX] != collisionBox[iX] || resolvedBox[iY] != collisionBox[iY]) {
                    if (clipped) {
                        if (resolvedBox[iX] < clipBox[0] || resolvedBox[iX] > clipBox[2]) {
                            resolvedBox[iX] = clipBox[iX];
                            hitBits = 4;
                        }

                        if (resolvedBox[iY] < clipBox[1] || resolvedBox[iY] > clipBox[3]) {
                            resolvedBox[iY] = clipBox[iY];
                            hitBits |= 8;
                        }
                    }

                    short s1 = collisionBox[iX];
                    short s2 = collisionBox[iY];
                    short s3 = collisionBox[2 - iX];
                    short s4 = collisionBox[4 - iY];
                    short s5 = resolvedBox[iX];
                    short s6 = resolvedBox[iY];
                    // >> 4 gives 16-pixel tile indices and floors negative coordinates. Suffix 0
                    // is the leading edge now, 1 the trailing edge, 2 the leading edge after the
                    // move.
                    int tx0 = s1 >> 4;
                    int tx1 = s3 >> 4;
                    int tx2 = s5 >> 4;
                    int ty0 = s2 >> 4;
                    int ty1 = s4 >> 4;
                    int ty2 = s6 >> 4;
                    int stepX = iX - 1;
                    int stepY = iY - 2;
                    // Columns run from the trailing edge up to tx2, or only through newly entered
                    // columns when no new row is entered. A cell can stop horizontal motion only
                    // in a newly entered column (columnOpen) and vertical motion only in a newly
                    // entered row (cornerBlocked).
                    boolean columnOpen = ty0 == ty2;
                    int rowStart = columnOpen ? tx0 + stepX : tx1;
                    int rowEnd = tx2 + stepX;
                    int colEnd = ty2 + stepY;
                    outer:
                    while (rowStart != rowEnd) {
                        if (!columnOpen) {
                            columnOpen = rowStart == tx0 + stepX;
                        }

                        boolean cornerBlocked = !columnOpen;
                        // In a newly entered column every row from the trailing row is scanned; in
                        // an already covered column only the new rows are.
                        int edgeRow = columnOpen ? ty1 : ty0 + stepY;

                        while (edgeRow != colEnd) {
                            if (!cornerBlocked) {
                                cornerBlocked = edgeRow == ty0 + stepY;
                            }

                            int tileBit = 1 << TileMap.tileAt(rowStart, edgeRow);
                            int cellHit = 0;

                            // The tileMaskB bit of value 2 is set only while a class 2 actor is
                            // swept, so that tile kind stops only that class horizontally.
                            if (classId == 2) {
                                tileMaskB |= 2;
                            } else {
                                tileMaskB &= ~2;
                            }

                            if ((tileBit & tileMaskB) != 0) {
                                cellHit = 4;
                            }

                            if ((tileBit & tileMaskA) != 0) {
                                cellHit |= 8;
                            }

                            int hit = cellHit;
                            // A vertical stop snaps the leading y edge and shortens colEnd, so
                            // later columns scan only rows before the stop.
                            if (cornerBlocked && (hit & 8) != 0) {
                                hitBits |= 8;
                                resolvedBox[iY] = (short) (((edgeRow + snapTileOffset[iY]) << 4) + snapPixelOffset[iY]);
                                colEnd = edgeRow + stepY;
                                break;
                            }

                            // A horizontal stop snaps the leading x edge and ends the whole scan.
                            if (columnOpen && (hit & 4) != 0) {
                                hitBits |= 4;
                                resolvedBox[iX] = (short) (((rowStart + snapTileOffset[iX]) << 4) + snapPixelOffset[iX]);
                                break outer;
                            }

                            edgeRow += stepY;
                        }

                        rowStart += stepX;
                    }

                    resultBits = hitBits;
                } else {
                    resultBits = 0;
                }

                collisionFlags |= resultBits;
                // The deltas below are whole-pixel moves of the leading edges after snapping.
                prevBox[0] = collisionBox[0];
                prevBox[1] = collisionBox[1];
                prevBox[2] = collisionBox[2];
                prevBox[3] = collisionBox[3];
                snapshotPos[0] = resolvedBox[0];
                snapshotPos[1] = resolvedBox[1];
                snapshotPos[2] = resolvedBox[2];
                snapshotPos[3] = resolvedBox[3];
                int deltaX = snapshotPos[iX] - prevBox[iX];
                int deltaY = snapshotPos[iY] - prevBox[iY];
                // With mode 0x10 a blocked move keeps its direction. Example: dxA = dyA = 2560 (10
                // px), deltaX 5 and deltaY 2 give ratios 512 and 1280, so deltaX becomes 2560 /
                // 1280 = 2 and the move stays 1:1. A zero delta on one axis zeroes the other, and
                // a ratio of 256 or less on either axis stops both.
                if ((physicsFlags & 0x10) != 0 && (collisionFlags & 12) != 0) {
                    if (deltaX == 0) {
                        deltaY = 0;
                    } else if (deltaY == 0) {
                        deltaX = 0;
                    } else {
                        int ratioX = dxA / deltaX;
                        int ratioY = dyA / deltaY;
                        if (ratioX > 256 && ratioY > 256) {
                            if (ratioX < ratioY) {
                                deltaX = dxA / ratioY;
                            } else if (ratioX > ratioY) {
                                deltaY = dyA / ratioX;
                            }
                        } else {
                            deltaX = 0;
                            deltaY = 0;
                        }
                    }
                }

                // A probe that travelled its full 20 pixels found no ground: with mode bit 8 the
                // move is cancelled and bit 1 becomes bit 2, otherwise the probe distance stays in
                // the move. A shorter probe found ground, so bit 1 is cleared and the actor is
                // pulled onto it.
                if ((collisionFlags & 1) != 0) {
                    if (deltaY == dyA >> 8) {
                        if ((physicsFlags & 8) != 0) {
                            deltaX = 0;
                            deltaY = 0;
                            collisionFlags &= -2;
                            collisionFlags |= 2;
                        }
                    } else {
                        collisionFlags &= -2;
                    }
                }

                // While not rising, the foot point (new x, one pixel above the new y) is matched
                // against floor and slope tiles to snap onto the surface.
                if (velY >= 0) {
                    int px = ((posX >> 8) + deltaX);
                    int py = ((posY >> 8) + deltaY);
                    int pyPrev = py;
                    int pxCur = px;
                    int tileCol = pxCur >> 4;
                    int tileRow = pyPrev - 1 >> 4;
                    int tileBitIdx = TileMap.tileAt(tileCol, tileRow);
                    int bitMask;
                    int surfaceY;
                    if (((bitMask = 1 << tileBitIdx) & 1008) != 0) {
                        // For a surface tile whose kind has bit value 128, the row above is tried
                        // first and kept only when it is also a surface.
                        if ((bitMask & 128) != 0) {
                            --tileRow;
                            tileBitIdx = TileMap.tileAt(tileCol, tileRow);
                            bitMask = 1 << tileBitIdx;
                            if ((bitMask & 1008) == 0) {
                                ++tileRow;
                                tileBitIdx = TileMap.tileAt(tileCol, tileRow);
                                bitMask = 1 << tileBitIdx;
                            }
                        }

                        if ((bitMask & 880) != 0) {
                            // On sloped kinds sub is x within the tile, mirrored to 16 - sub when
                            // TileMap.tileFlags lacks bit 128; collisionFlags 64 or 128 records
                            // which way.
                            int sub = pxCur & 15;
                            if ((TileMap.tileFlags & 128) == 0) {
                                sub = 16 - sub;
                                collisionFlags |= 64;
                            } else {
                                collisionFlags |= 128;
                            }

                            // Surface height inside the tile row. Example: if the kind is 5 in the
                            // divisor-3 group, row 5 and sub 8 give 96 - (16 + 8) / 3 = 88.
                            if ((bitMask & 112) != 0) {
                                surfaceY = (tileRow + 1 << 4) - ((6 - tileBitIdx << 4) + sub) / 3;
                            } else {
                                surfaceY = (tileRow + 1 << 4) - ((9 - tileBitIdx << 4) + sub) / 2;
                                collisionFlags |= 256;
                            }
                        } else {
                            surfaceY = tileRow << 4;
                        }
                    } else if ((pyPrev & 15) == 0) {
                        tileRow = pyPrev >> 4;
                        tileBitIdx = TileMap.tileAt(tileCol, tileRow);
                        bitMask = 1 << tileBitIdx;
                        if ((bitMask & 1008) == 0) {
                            surfaceY = -1;
                        } else {
                            if ((bitMask & 880) != 0) {
                                int sub = pxCur & 15;
                                if ((TileMap.tileFlags & 128) == 0) {
                                    sub = 16 - sub;
                                    collisionFlags |= 64;
                                } else {
                                    collisionFlags |= 128;
                                }

                                if ((bitMask & 112) != 0) {
                                    surfaceY = (tileRow + 1 << 4) - ((6 - tileBitIdx << 4) + sub) / 3;
                                } else {
                                    surfaceY = (tileRow + 1 << 4) - ((9 - tileBitIdx << 4) + sub) / 2;
                                    collisionFlags |= 256;
                                }
                            } else {
                                surfaceY = tileRow << 4;
                            }
                        }
                    } else {
                        surfaceY = -1;
                    }

                    int surface = surfaceY;
                    // The move is stretched so the foot ends one pixel above the surface, and bit
                    // 8 marks floor contact. Example: surface 88 and py 90 add -3 to deltaY.
                    if (surfaceY >= 0) {
                        deltaY += (surface - py - 1);
                        collisionFlags |= 8;
                    }
                }

                // When the sweep left the whole-pixel step unchanged, the full sub-pixel request
                // is kept; otherwise only whole pixels move. dxA 640 (2.5 px) with deltaX 2 keeps
                // 640.
                if (dxA >> 8 == deltaX) {
                    pendingDx = dxA;
                } else {
                    pendingDx = deltaX << 8;
                }

                if (dyA >> 8 == deltaY) {
                    pendingDy = dyA;
                } else {
                    pendingDy = deltaY << 8;
                }

                jumpSpeed = 0;
                collisionFlagsA = 0;
            }

            // The tile probe looks at box A moved by the pending displacement and fills the static
            // flags for the current facing.
            copyBox(1, scratchBoxA);
            if (pendingDx != 0) {
                scratchBoxA[0] += scaleSpeed(pendingDx) >> 8;
                scratchBoxA[2] += scaleSpeed(pendingDx) >> 8;
            }

            if (pendingDy != 0) {
                scratchBoxA[1] += scaleSpeed(pendingDy) >> 8;
                scratchBoxA[3] += scaleSpeed(pendingDy) >> 8;
            }

            moveBoxCheck(scratchBoxA, facingSign());
        } else {
            collisionFlags = 0;
            pendingDx = scaleSpeed(velX);
            pendingDy = scaleSpeed(velY);
        }

        // Motion is applied only when canUpdate(1) allows it. resolveCollision runs first because
        // it can zero the pending displacement and velocity on contact; the position then moves
        // with the old velocity before acceleration is added.
        if (GameCanvas.canUpdate(1)) {
            resolveCollision();
            if ((physicsFlags & 0x20) == 0) {
                posX += scaleSpeed(pendingDx);
                posY += scaleSpeed(pendingDy);
                velX += scaleSpeed(accelX);
                velY += scaleSpeed(accelY);
            }
        }
    }

    public final void clampToBounds() {
        // half is the absolute sum of the left and right offsets, halved. Example: box -6..10 and
        // boundLeft 0 give half 2, so posX stops at 512 once it reaches it while moving left or
        // standing still.
        int half = Math.abs(boundingBox[0] + boundingBox[2]) / 2;
        // An actor moving away from an edge is not clamped, so it can leave a bound it already
        // crossed.
        if (posX <= boundLeft + half << 8 && velX <= 0) {
            posX = boundLeft + half << 8;
            accelX = 0;
            velX = 0;
        } else if (posX >= boundRight - half << 8 && velX >= 0) {
            posX = boundRight - half << 8;
            accelX = 0;
            velX = 0;
        }
    }

    /**
     * Runs one {@link #updatePhysics()} step with a fixed downward velocity,
     * then clears the vertical velocity again.
     */
    protected final void fallStep() {
        // 25600 is 100 pixels per tick, so the sweep can reach that far down and stops at the
        // first blocking tile or surface it meets.
        velY = 25600;
        updatePhysics();
        velY = 0;
    }

    /**
     * Checks the tile map around the given box and sets the static tile flags
     * (blocking, walls, ledges, ladders, spikes) for the given facing direction.
     */
    static void moveBoxCheck(short[] box, int direction) {
        // Every result flag is cleared first, so callers see only this call's findings.
        blockedTop = false;
        wallNear = false;
        wallRight = false;
        ceilingHit = false;
        solidAhead = false;
        solidMid = false;
        solidLeftEdge = false;
        solidRightEdge = false;
        solidBelow = false;
        ladderHit = false;
        ledgeHit = false;
        spikeHit = false;
        auxScanFlag = false;
        ledgeBelow = false;
        hazardAbove = false;
        auxWallFlag = false;
        wallLeft = false;
        auxFloorFlag = false;

        // A bottom edge outside the usable map rows reports blockedTop and skips every other test.
        if (box[3] >= TileMap.height - 1 || box[3] < 1) {
            blockedTop = true;
            return;
        }

        // The top edge is clamped to 1 in the caller's array.
        if (box[1] < 1) {
            box[1] = 1;
        }

        // Map edges count as walls: the left edge is reported as wallRight when facing right and
        // as wallNear and wallLeft otherwise, and the right edge the other way round.
        if (box[0] <= 1) {
            if (direction > 0) {
                wallRight = true;
            } else {
                wallNear = true;
                wallLeft = true;
            }
        }

        if (box[2] >= TileMap.width - 1) {
            if (direction < 0) {
                wallRight = true;
            } else {
                wallNear = true;
                wallLeft = true;
            }
        }

        // Tile indices by / 16; the outer values are the tiles one pixel beyond each edge, and
        // tmx, tmy the tile under the box centre.
        int tx0 = box[0] / 16;
        int tx1 = box[2] / 16;
        int ty0 = box[1] / 16;
        int ty1 = box[3] / 16;
        int tmx = (box[0] + box[2]) / 32;
        int tmy = (box[1] + box[3]) / 32;
        int tLeftOuter = (box[0] - 1) / 16;
        int tRightOuter = (box[2] + 1) / 16;
        int tTopOuter = (box[1] - 1) / 16;
        int tBottomOuter = (box[3] + 1) / 16;

        int nearX;
        int farX;
        int outerFar;
        int outerNear;
        int scanEnd;
        // direction picks the near (facing-side) and far columns; scanEnd is the pixel inside a
        // tile on the facing side. Facing right with nearX 4 puts ledge and spike x at ((64 + 15)
        // << 8).
        if (direction > 0) {
            nearX = tx1;
            farX = tx0;
            outerFar = tRightOuter;
            outerNear = tLeftOuter;
            scanEnd = 15;
        } else {
            nearX = tx0;
            farX = tx1;
            outerFar = tLeftOuter;
            outerNear = tRightOuter;
            scanEnd = 0;
        }

        // Tiles are row-major with TileMap.stride per row; the low six bits of a tile byte give
        // its kind, and masked values of 10 or more count as blocking, the same test lineClear
        // uses.
        int rowBase = ty0 * TileMap.stride;
        int rowBelow;
        int baseMid = (rowBelow = ty1 * TileMap.stride) + tmx;
        // A kind-14 tile under the bottom centre reports blockedTop and ends the check.
        if ((TileMap.tiles[baseMid] & 0x3f) == 14) {
            blockedTop = true;
            return;
        }

        int bottomNear = rowBelow + nearX;
        // A kind-3 tile at the near bottom with a blocking neighbour further in the facing
        // direction reports a spike at the near tile's facing edge.
        if ((TileMap.tiles[bottomNear] & 0x3f) == 3 && (TileMap.tiles[bottomNear + direction] & 0x7f) >= 10) {
            spikeHit = true;
            spikeX = ((nearX << 4) + scanEnd) << 8;
        }

        // The column just ahead is scanned over all box rows; a blocking cell sets wallNear, plus
        // wallLeft on the top row and solidBelow on the bottom row.
        int colA = rowBase + outerFar;
        int rowY = ty0 - 1;

        while (rowY != ty1) {
            rowY++;
            if ((TileMap.tiles[colA] & 0x7f) >= 10) {
                wallNear = true;
                if (rowY == ty0) {
                    wallLeft = true;
                }

                if (rowY == ty1) {
                    solidBelow = true;
                }
            }

            colA += TileMap.stride;
        }

        // Rows from the top to the centre in the column ahead: kind 11 or 16 with a non-blocking
        // tile above gives a grab point one pixel above that row; only kind 11 raises ledgeHit.
        int colB = rowBase + outerFar;
        int rowZ = ty0 - 1;

        while (rowZ != tmy) {
            rowZ++;
            byte tl;
            if (((tl = TileMap.tiles[colB]) & 0x3f) == 11) {
                if ((TileMap.tiles[colB - TileMap.stride] & 0x7f) < 10) {
                    ledgeHit = true;
                    ledgeX = ((nearX << 4) + scanEnd) << 8;
                    ledgeY = ((rowZ << 4) - 1) << 8;
                }
            } else if ((tl & 0x3f) == 16) {
                if ((TileMap.tiles[colB - TileMap.stride] & 0x7f) < 10) {
                    ledgeX = ((nearX << 4) + scanEnd) << 8;
                    ledgeY = ((rowZ << 4) - 1) << 8;
                }
            }

            colB += TileMap.stride;
        }

        int rowP = rowBelow + nearX;

        // When the pixel below the box lies in the next tile row, that row is scanned instead of
        // the bottom row.
        if (tBottomOuter > ty1) {
            rowP += TileMap.stride;
        }

        // The loop visits columns from nearX to farX inclusive, stepping against the facing
        // direction.
        int scanCol = nearX + direction;
        while (scanCol != farX) {
            scanCol -= direction;
            byte tl;
            if (((tl = TileMap.tiles[rowP]) & 0x3f) == 11) {
                ladderHit = true;
                // slopeDir points with the facing when the next cell ahead is of kind 10 or more,
                // against it otherwise; slopeX then sits just outside the chosen side of the cell.
                slopeDir = ((TileMap.tiles[rowP + direction] & 0x3f) < 10) ? -direction : direction;
                slopeY = ((tBottomOuter << 4) - 1) << 8;
                slopeX = (((scanCol << 4) + ((slopeDir > 0) ? -1 : 16)) << 8);
            }

            if ((tl & 0x3f) == 2) {
                hazardAbove = true;
                ledgeX = ((scanCol << 4) + 8) << 8;
                ledgeY = (((ty1 << 4) + 16) - 1) << 8;
            }

            // Blocking cells or kinds 4 to 9 count as solid; the edge and middle flags record
            // which columns were solid.
            if ((tl & 0x7f) >= 10 || ((tl & 0x3f) >= 4 && (tl & 0x3f) <= 9)) {
                solidAhead = true;
                if (scanCol == nearX) {
                    solidLeftEdge = true;
                }

                if (scanCol == farX) {
                    solidRightEdge = true;
                }

                if (scanCol == tmx) {
                    solidMid = true;
                }

                if ((tl & 0x3f) == 14) {
                    blockedTop = true;
                }
            }

            rowP -= direction;
        }

        // The column just behind is scanned over all box rows; any blocking cell sets wallRight.
        int rowQ = rowBase + outerNear;
        int rowR = ty0 - 1;

        while (rowR != ty1) {
            rowR++;
            if ((TileMap.tiles[rowQ] & 0x7f) >= 10) {
                wallRight = true;
            }

            rowQ += TileMap.stride;
        }

        // cellA scans the ceiling row (one above when the pixel above the top is in the previous
        // tile row); cellB scans the top row for kind 2.
        int cellA = rowBase + nearX;
        int cellB = rowBase + nearX;

        if (tTopOuter < ty0) {
            cellA -= TileMap.stride;
        }

        int scanX = nearX + direction;
        while (scanX != farX) {
            scanX -= direction;
            byte bA = TileMap.tiles[cellA];
            byte bB;
            if (((bB = TileMap.tiles[cellB]) & 0x3f) == 2) {
                ledgeBelow = true;
                ledgeX = ((scanX << 4) + 8) << 8;
                ledgeY = ((ty1 + 1 << 4) - 1) << 8;
            }

            // Blocking cells of value 17 are not treated as ceiling.
            if ((bA & 0x7f) >= 10 && (bA & 0x7f) != 17) {
                ceilingHit = true;
            }

            cellA -= direction;
            cellB -= direction;
        }

        // After the loop cellA + direction is the far-column ceiling cell; a blocking one there
        // cancels the ledge grab.
        if (ceilingHit && ledgeHit && (TileMap.tiles[cellA + direction] & 0x7f) >= 10) {
            ledgeHit = false;
        }
    }


    /// X position at which the given box slots of this actor and the other line up.
    private int edgeX(short s1, Actor other, short s2) {
        // The result is the posX that places this actor's slot s1 on the other's slot s2; the
        // pixel difference is shifted to 1/256 units.
        return other.posX + (other.boundingBox[s2] - boundingBox[s1] << 8);
    }

    /**
     * Each side uses slot 8 (facing-side edge) when isBehind holds for the other actor and slot 9
     * otherwise; the result is the posX at which those edges meet.
     */
    final int edgeDistance(Actor other) {
        return edgeX(
                isBehind(other) ? (short) 8 : (short) 9, other,
                other.isBehind(this) ? (short) 8 : (short) 9);
    }

    /// Checks whether box, placed at (x, y), lies within 16 pixels of this actor's box.
    final boolean boxInside(int x, int y, short[] box, int unusedFlag) {
        // A zero-width box never counts.
        if (box[0] == box[2]) {
            return false;
        }

        exportBox(1, scratchBoxA);
        short[] other = scratchBoxA;
        // dx and dy are the pixel offsets of (x, y) from this actor, and the test widens this
        // actor's box by 16 pixels on every side. Example: own box 0..10 and a box 0..4 at dx 25
        // count, since 25 <= 26.
        int dx = x - this.posX >> 8;
        int dy = y - this.posY >> 8;
        if (dx + box[0] <= other[2] + 16 && dy + box[1] <= other[3] + 16) {
            if (dx + box[2] >= other[0] - 16 && dy + box[3] >= other[1] - 16) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    final Actor findActorAt(int dx, int ignored) {
        for (int idx = GameCanvas.listHead; idx >= 0; idx = GameCanvas.nextActor[idx]) {
            Actor cand;
            // Candidates need class flag 4 and this flag, and must lie on the dx side: the XOR is
            // non-negative when dx and the x offset share a sign, with zero counting as positive.
            if ((cand = GameCanvas.actors[idx]).hasClassFlag(4) && cand != this && (dx ^ cand.posX - this.posX) >= 0 && cand.hasFlag(-2147483640)) {
                copyBox(1, scratchBoxA);
                cand.copyBox(1, scratchBoxB);
                // Box A is stretched toward that side by dx, so dx 20 moves the right edge 20
                // pixels; the first overlap in list order wins.
                if (dx > 0) {
                    scratchBoxA[2] += dx;
                } else {
                    scratchBoxA[0] += dx;
                }

                if (Geometry.overlaps(scratchBoxA, scratchBoxB)) {
                    return cand;
                }
            }
        }

        return null;
    }

    final Actor spawnChild(int ignoredId, int kind, boolean dispTop, int offX, int offY) {
        // Offsets are in 1/256 pixel; the child always uses class 12 and faces right.
        return create(12, kind, posX + offX, posY + offY, false);
    }

    /**
     * x and y are in 1/256 pixel. Class and animation are set before reset, which reads them; a
     * negative classIndex leaves no animation. Returns null when no actor can be allocated.
     */
    static Actor create(int classIndex, int action, int x, int y, boolean left) {
        Actor created;
        if ((created = GameCanvas.allocActor(-1, true)) == null) {
            return null;
        }
        created.posX = x;
        created.posY = y;
        created.classId = classIndex;
        created.actionId = action;
        created.groupId = -1;
        created.animationId = classIndex < 0 ? -1 : GameCanvas.classAnimation[created.classId];
        // Facing is set before reset so the motion and boxes loaded by reset's startAnimation are
        // already mirrored for a left-facing actor.
        created.faceToward(left ? -1 : 1);
        created.reset();
        if (action != -1) {
            created.startAnimation(action);
        }
        created.setFlag(-2147483640);
        return created;
    }

    /**
     * Only actors higher than this one (dy < 0) pass, since the x and maxY limits start at the
     * integer extremes. Among actors of class -1 or with class flag 1, the closest by
     * approxDistance under 20 pixels is returned, or null.
     */
    final Actor findNearest(int unusedKind, int allowInactive, int constrainY, int mustBeActive, int unusedRange) {
        Actor best = null;
        int bestDist = 20;
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int idx = GameCanvas.listHead; idx >= 0; idx = GameCanvas.nextActor[idx]) {
            Actor cand;
            if ((cand = GameCanvas.actors[idx]).classId == -1 || (1 & GameCanvas.classFlags[cand.classId]) != 0) {
                int dx = cand.posX - this.posX;
                int dy = cand.posY - this.posY;
                int dist;
                if (dx > maxX && dx < minX && dy > maxY && dy < 0) {
                    if ((dist = Geometry.approxDistance(dx >> 8, dy >> 8)) < bestDist) {
                        best = cand;
                        bestDist = dist;
                    }
                }
            }
        }
        return best;
    }



//region other utils

    /** Returns true once every {@code period} calls. */
    protected final boolean tickCounter(int period) {
        // A negative count (new actor, or after setState) restarts the period. With period 3 this
        // returns true on the 3rd, 6th and later calls.
        if (tickCount < 0) {
            tickCount = 0;
        }

        if (++tickCount < period) {
            return false;
        }

        tickCount = 0;
        return true;
    }

    final Actor getLinked(int slot) {
        // A negative actorSlots entry means nothing is bound; an actor is spawned, its slot box is
        // fitted against this actor's slot box, stored and keyed in actorMap. A failed spawn
        // returns null.
        if (GameCanvas.actorSlots[slot] < 0) {
            Actor created;
            if ((created = GameCanvas.spawnFromSlot(slot)) == null) {
                return null;
            }
            loadSlotBox(slot, scratchBoxA);
            loadSlotBox(this.actorId, scratchBoxB);
            GameCanvas.fitBox(scratchBoxA, scratchBoxB);
            created.setBox(scratchBoxA);
            GameCanvas.actorMap[created.actorId] = GameCanvas.boxKey(scratchBoxA);
        }

        return GameCanvas.actors[GameCanvas.actorSlots[slot]];
    }

    final Actor getOrSpawn(int slot, boolean dirty) {
        // Same as getLinked, but the actor is allocated directly and reset before its box is
        // stored.
        if (GameCanvas.actorSlots[slot] < 0) {
            Actor created;
            if ((created = GameCanvas.allocActor(slot, true)) == null) {
                return null;
            }

            created.reset();
            loadSlotBox(slot, scratchBoxA);
            loadSlotBox(this.actorId, scratchBoxB);
            GameCanvas.fitBox(scratchBoxA, scratchBoxB);
            created.setBox(scratchBoxA);
            GameCanvas.actorMap[created.actorId] = GameCanvas.boxKey(scratchBoxA);
        }

        return GameCanvas.actors[GameCanvas.actorSlots[slot]];
    }

    /**
     * Writes the box into slots 10-13, where loadSlotBox reads it.
     */
    private void setBox(short[] box) {
        this.setGlobalSlot((short) 10, box[0]);
        this.setGlobalSlot((short) 11, box[1]);
        this.setGlobalSlot((short) 12, box[2]);
        this.setGlobalSlot((short) 13, box[3]);
    }

    /** Animation time added per tick: 1 in the slowed cases, 3 otherwise. */
    public final int frameStep() {
        // Mode 1 slows every actor, mode 2 every class but 0, and mode 0 only class 0; otherwise
        // slowMode decides. A slow step makes each frame last three times as many calls.
        if (GameCanvas.gameMode == 1) {
            return 1;
        }
        if (GameCanvas.gameMode == 2) {
            if (classId != 0) {
                return 1;
            }
        } else if (GameCanvas.gameMode == 0) {
            if (classId == 0) {
                return 1;
            }
        }
        if (GameCanvas.slowMode) {
            return 1;
        }
        return 3;
    }

    /** Pushes this actor out of its target's box and sets the bump flags. */
    final void resolveCollision() {
        if (target != null) {
            Actor other = target;
            Actor self = this;
            int hitSide;
            if (other == null) {
                hitSide = 0;
            } else {
                // Bump markers are reset to -1 on each call that has a target.
                self.bumpRightHit = -1;
                self.bumpLeftHit = -1;
                self.bumpDownHit = -1;
                self.bumpUpHit = -1;
                // Pixel offset of this actor from the target; the target's box A stays in its own
                // local coordinates, so both boxes share one frame.
                int dxT = (self.posX - other.posX) >> 8;
                int dyT = (self.posY - other.posY) >> 8;
                other.exportBox(1, Actor.scratchBoxA);
                short[] ss = Actor.scratchBoxA;
                // Overlap test, also counting a bottom edge resting one pixel above the target.
                if (dxT + self.boundingBox[0] <= ss[2] && dxT + self.boundingBox[2] >= ss[0]) {
                    if (dyT + self.boundingBox[1] <= ss[3] && dyT + self.boundingBox[3] + 1 >= ss[1]) {
                        int cut;
                        if (self.velY > 0) {
                            // Landing on top is accepted only when the overlap (in 1/256 pixel) is
                            // no more than this tick's fall. Example: bottom 42 and target top 40
                            // give a cut of 512; with velY of 512 or more, the actor ends one
                            // pixel above the target with all motion stopped. A bottom resting one
                            // pixel above the top lands too (a cut of -256).
                            if (dyT + self.boundingBox[3] + 1 >= ss[1] && (cut = ((dyT + self.boundingBox[3]) - ss[1]) << 8) <= self.velY) {
                                self.posY -= cut;
                                self.posY -= 256;
                                self.bumpUpHit = 10;
                                self.pendingDx = 0;
                                self.velX = 0;
                                self.pendingDy = 0;
                                self.velY = 0;
                                self.accelY = 0;
                                hitSide = 1;
                                if (hitSide != 0) {
                                    if (bumpDownHit == 10) {
                                        ceilingHit = true;
                                    }

                                    if (bumpUpHit == 10) {
                                        solidAhead = true;
                                    }
                                }

                                return;
                            }
                        } else if (self.velY < 0) {
                            // Rising into the target's underside is accepted when the overlap is
                            // within this tick's climb; the actor ends one pixel below it.
                            // Example: top 18 against bottom 20 gives a cut of -512, accepted for
                            // velY of -512 or less, leaving the top at 21.
                            if (dyT + self.boundingBox[1] <= ss[3] && (cut = ((dyT + self.boundingBox[1]) - ss[3]) << 8) >= self.velY) {
                                self.posY -= cut;
                                self.posY += 256;
                                self.bumpDownHit = 10;
                                hitSide = 1;
                                if (hitSide != 0) {
                                    if (bumpDownHit == 10) {
                                        ceilingHit = true;
                                    }

                                    if (bumpUpHit == 10) {
                                        solidAhead = true;
                                    }
                                }

                                return;
                            }
                        } else {
                            // With no vertical motion, exact touching above or below only sets the
                            // marker and moves nothing.
                            if (dyT + self.boundingBox[3] + 1 == ss[1]) {
                                self.bumpUpHit = 10;
                                hitSide = 1;
                                if (hitSide != 0) {
                                    if (bumpDownHit == 10) {
                                        ceilingHit = true;
                                    }

                                    if (bumpUpHit == 10) {
                                        solidAhead = true;
                                    }
                                }

                                return;
                            }

                            if (dyT + self.boundingBox[1] == ss[3]) {
                                self.bumpDownHit = 10;
                                hitSide = 1;
                                if (hitSide != 0) {
                                    if (bumpDownHit == 10) {
                                        ceilingHit = true;
                                    }

                                    if (bumpUpHit == 10) {
                                        solidAhead = true;
                                    }
                                }

                                return;
                            }
                        }

                        // Side choice: a box sticking out on one side is pushed to whichever side
                        // its origin lies; a box fully inside uses the facing, left-facing actors
                        // going right.
                        if (dxT + self.boundingBox[0] < ss[0]) {
                            if (dxT > ss[2]) {
                                self.bumpRightHit = 10;
                            } else {
                                self.bumpLeftHit = 10;
                            }
                        } else if (dxT + self.boundingBox[2] > ss[2]) {
                            if (dxT >= ss[0]) {
                                self.bumpRightHit = 10;
                            } else {
                                self.bumpLeftHit = 10;
                            }
                        } else if (self.hasFlag(-2147483647)) {
                            self.bumpRightHit = 10;
                        } else {
                            self.bumpLeftHit = 10;
                        }

                        if (self.bumpRightHit == 10) {
                            if (self.bumpLeftHit > 10) {
                                hitSide = 1;
                                if (hitSide != 0) {
                                    if (bumpDownHit == 10) {
                                        ceilingHit = true;
                                    }

                                    if (bumpUpHit == 10) {
                                        solidAhead = true;
                                    }
                                }

                                return;
                            }

                            // Pushed right, the left edge ends one pixel past the target's right
                            // edge. Example: target 0..20, own box -5..5 at dxT 18 move 7 + 1
                            // pixels to a left edge of 21.
                            self.posX -= dxT + self.boundingBox[0] - ss[2] << 8;
                            self.posX += 256;
                            self.pendingDx = 0;
                            self.velX = 0;
                        } else if (self.bumpLeftHit == 10 && self.bumpRightHit <= 10) {
                            self.posX -= dxT + self.boundingBox[2] - ss[0] << 8;
                            self.posX -= 256;
                            self.pendingDx = 0;
                            self.velX = 0;
                        }

                        hitSide = 1;
                    } else {
                        hitSide = 0;
                    }
                } else {
                    hitSide = 0;
                }
            }

            // Contact above or below is passed on through the shared static tile flags.
            if (hitSide != 0) {
                if (bumpDownHit == 10) {
                    ceilingHit = true;
                }

                if (bumpUpHit == 10) {
                    solidAhead = true;
                }
            }
        }
        return;
    }

    /** Scales a speed down to a third while slow mode is on. */
    public static int scaleSpeed(int value) {
        // Java division truncates toward zero: 256 gives 85 and -256 gives -85.
        if (GameCanvas.slowMode) {
            return value / 3;
        }
        return value;
    }

    /** Tests whether the straight line from (x0,y0) to (x1,y1)
     * passes only through non-blocking tiles. */
    static boolean lineClear(int x0, int y0, int x1, int y1) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        int steps;
        // Two samples per tile along the longer axis, at least one. Example: dx 64 and dy 16 give
        // 8 steps of 8 and 2 pixels; the start point is not sampled and the end point is.
        int stepsRaw = Math.max(Math.abs(dx / 16), Math.abs(dy / 16)) << 1;
        steps = stepsRaw < 1 ? 1 : stepsRaw;
        int incX = (dx << 8) / steps;
        int incY = (dy << 8) / steps;
        int curX = x0 << 8;
        int curY = y0 << 8;

        for (int i = 0; i < steps; i++) {
            curX += incX;
            curY += incY;
            if (TileMap.tileAt((curX >> 8) / 16, (curY >> 8) / 16) >= 10) {
                return false;
            }
        }
        return true;
    }

    /** Starts an action with the position temporarily shifted by the given box slots (-1 = no shift). */
    final void moveRelative(int action, int axisA, int axisB) {
        // The net effect is posX += old slot - new slot, keeping the chosen box edge in place
        // across the action change. Example: slot 0 at -4 before and -10 after moves posX 6 pixels
        // right.
        if (axisA != -1) {
            posX += boundingBox[axisA] << 8;
        }
        if (axisB != -1) {
            posY += boundingBox[axisB] << 8;
        }
        startAnimation(action);
        if (axisA != -1) {
            posX -= boundingBox[axisA] << 8;
        }
        if (axisB != -1) {
            posY -= boundingBox[axisB] << 8;
        }
    }

    public final boolean tryAttach() {
        // checkAttach may set attached; the result says whether that happened in this call.
        if (groupId > -1 && !attached) {
            GameCanvas.checkAttach(this);
            if (attached) {
                return true;
            }
        }
        return false;
    }

    public abstract byte[][] getFrames();

    void updateAttachedPose() {
        // Players and actors without this flag keep their pose.
        if (this instanceof Player) {
            return;
        }
        if (!hasFlag(1073742848)) {
            return;
        }
        // mix takes the high byte from attachFlagsA and each of the two low bytes from A when
        // nonzero, else from attachFlagsB.
        int mix = attachFlagsA & ~0xffffff | ((attachFlagsA & 0xff) != 0 ? attachFlagsA : attachFlagsB) & 0xff | ((attachFlagsA & 0xff00) != 0 ? attachFlagsA : attachFlagsB) & 0xff00;
        // Example: a low byte of 10 puts baseY 26 pixels above the actor; a second byte of 9 gives
        // offX 11.
        int baseY = (posY >> 8) - ((mix & 0xff) - 8) * 13;
        int offX = ((mix & 0xff00) - 2048 >> 8) * 11;
        // The horizontal offset is mirrored for a left-facing actor only when it came from
        // attachFlagsB.
        if (facingSign() == -1 && (attachFlagsA & 0xff00) == 0) {
            offX = -offX;
        }
        GameCanvas.pointAt((posX >> 8) - offX, baseY);
        // attachFlagsA is cleared when no clamp-request bit is present in mix.
        if ((mix & 0x1000000) == 0 && (mix & 0x8000000) == 0 && (mix & 0x2000000) == 0) {
            attachFlagsA = 0;
        }
        if ((mix & 0x1000000) != 0) {
            clampToBounds();
            return;
        }
        if ((mix & 0x8000000) != 0) {
            clampToBounds();
            return;
        }
        if ((mix & 0x2000000) != 0) {
            clampToBounds();
        }
    }

    public final void shareAnimation(Actor other) {
        SpriteSheet sheet = GameCanvas.spriteSheets[animationId];
        // The current frame's hit damage, action, push and pause go into both actors; push is
        // signed by facing, so 3 becomes -3 when facing left.
        attachBytes[0] = (other.attachBytes[0] = (byte) sheet.getHitDamage(actionId, sequenceIndex));
        attachBytes[1] = (other.attachBytes[1] = (byte) sheet.getHitAction(actionId, sequenceIndex));
        attachBytes[2] = (other.attachBytes[2] = (byte) (sheet.getHitPush(actionId, sequenceIndex) * facingSign()));
        attachBytes[3] = (other.attachBytes[3] = (byte) sheet.getHitPause(actionId, sequenceIndex));
        // Classes 26 and 37 keep their facing; others turn toward this actor.
        if (other.classId != 26 && other.classId != 37) {
            other.faceActor(this);
        }
    }

    final boolean isAtFrameStart() {
        // True only while frameTimer is still 0 on a frame the sheet marks as a hit frame.
        if (GameCanvas.spriteSheets[animationId].isHitFrame(actionId, sequenceIndex) && frameTimer == 0) {
            return true;
        }
        return false;
    }

    final void interact(Player player) {
        // The hit lands only at the start of a hit frame, while the stage is not finished and this
        // actor's box B overlaps the player's box A.
        if (!isAtFrameStart() || StageData.finished || !touches(player)) {
            return;
        }
        // The player picks this flag up later in applyPending.
        player.setFlag(1082130432);

        shareAnimation(player);

        // This actor takes the pause and push itself.
        finishSpawn();
    }

    final void applyPending() {
        // The flag is consumed here, so each hit is applied once.
        if (!hasFlag(1082130432)) {
            return;
        }
        clearFlag(1082130432);

        actionId = attachBytes[1];
        startAnimation(actionId);
        // Damage codes 13, 14 and 15 stand for 20, 30 and 60; a code of 14 subtracts 30 from
        // stats[0].
        if (attachBytes[0] == 13) {
            attachBytes[0] = 20;
        }
        if (attachBytes[0] == 14) {
            attachBytes[0] = 30;
        }
        if (attachBytes[0] == 15) {
            attachBytes[0] = 60;
        }

        takeDamage(attachBytes[0]);

        setLift();
    }

    final void finishSpawn() {
        // The pause byte lengthens the current frame through subFrame.
        subFrame = attachBytes[3];

        setLift();
    }

    private void setLift() {
        // A push of -3 becomes -768, moving the actor 3 pixels left in its next tile sweep.
        jumpSpeed = attachBytes[2] << 8;
    }

    public final void setVariant(int v) {
        if (variant != v) {
            variant = v;
        }
    }

    public final void addLabel(int index, String label, byte kind) {
        // A null label is stored as "0"; each call appends a new entry, duplicates included.
        if (label == null) {
            label = String.valueOf(0);
        }
        labels.addElement(new String[]{label, String.valueOf(0), String.valueOf(0)});
    }

    public final void clampStats() {
        // stats[2] is kept in 0..stats[3] and health stats[0] in 0..stats[1].
        if (stats[2] < 0) {
            stats[2] = 0;
        } else if (stats[2] > stats[3]) {
            stats[2] = stats[3];
        }

        if (stats[0] < 0) {
            stats[0] = 0;
        } else if (stats[0] > stats[1]) {
            stats[0] = stats[1];
        }
    }

    final int frameCount() {
        SpriteSheet sheet;
        // Returns 0 when no sheet is loaded for the animation.
        if ((sheet = GameCanvas.spriteSheets[animationId]) != null) {
            return sheet.frameCounts[actionId];
        }
        return 0;
    }

    /** Steps the animation forward; returns true when it has wrapped to the first frame. */
    final boolean advanceFrame() {
        if (animationId < 0 || actionId < 0) {
            return false;
        }
        SpriteSheet sheet = GameCanvas.spriteSheets[animationId];

        // Unlike advanceAnimation this ignores the reverse, hold and timer-stop flags and never
        // raises the end flag.
        frameTimer += frameStep();

        short offset = sheet.sequenceOffsets[actionId];
        try {
            if (frameTimer < ((sheet.sequences[offset + (sequenceIndex << 1)] >> 10 & 0x1f) + subFrame) * 3) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(new StringBuffer().append("classID===").append(classId).append("&&&m_animationID=").append(animationId).append("***m_actionID=").append(actionId).append("$$$m_actorID==").append(actorId).toString());
            System.out.println(new StringBuffer().append("m_actionSequenceID =").append(sequenceIndex).toString());
            System.out.println(new StringBuffer().append("offset =").append(offset).toString());
            System.out.println(new StringBuffer().append("count=").append(sheet.frameCounts[actionId]).toString());
        }

        subFrame = 0;
        frameTimer = 0;
        sequenceIndex++;
        if (sequenceIndex < sheet.frameCounts[actionId]) {
            refreshFrameBoxes();
            return false;
        }

        // Past the last frame it always wraps to frame 0, and both fields were just zeroed, so the
        // wrap returns true.
        sequenceIndex = 0;
        refreshFrameBoxes();
        return sequenceIndex == 0 && frameTimer == 0;
    }

    /** Compares position against the stage bounds + 10px buffer.
     *
     * @param cameraX unused
     * @return true if actor is within the bounds
     */
    final boolean inBounds(int cameraX) {
        // stageBounds holds left, top, right and bottom in pixels; with a left bound of 0, posX
        // below -2560 is out.
        if (posX < GameCanvas.stageBounds[0] - 10 << 8 || posX > GameCanvas.stageBounds[2] + 10 << 8 || posY < GameCanvas.stageBounds[1] - 10 << 8 || posY > GameCanvas.stageBounds[3] + 10 << 8) {
            return false;
        }
        return true;
    }

//endregion

}
