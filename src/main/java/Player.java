import javax.microedition.lcdui.Graphics;

/**
 * The one player. Its action comes from ActionTable.actions[state][k]. Keys move it unless it is
 * frozen, script-locked or dead; the stage's objects set its states, links and climb, rope and
 * warp fields.
 */
public final class Player extends Actor {

    static boolean platformMode;
    static boolean frozen;
    static short maxHealth = 100;

    Actor heldActor;
    Actor touchedActor;
    Actor leftEnemy;
    Actor rightEnemy;

    boolean climbing;
    int climbType;
    int climbDir;
    int climbX;
    int climbY;
    int climbLeft;
    int climbTop;
    int climbRight;

    boolean warpFlip;
    int warpOriginX;
    int warpTargetX;
    int warpTargetY;

    /// True while the rope hangs still and free; false while it is held or still swinging.
    boolean ropeFree = true;
    boolean ropeAttached;
    boolean ropeSlides;
    int ropeActorId = -1;
    int ropeLength;
    int ropeX;
    int ropeY;
    int ropeGrip;
    int ropeAngle = 64;
    /// The swing's angle and angular speed, in 1/256 of an angle step.
    private int swingAngle = 64 << 8;
    private int swingSpeed;
    /// Ticks, once clear of a rope let go of, before one can be grabbed again.
    private int ropeCooldown;

    /// Binds the player's record as the player, with full health, tile physics and its actions.
    void reset() {
        super.reset();
        stats[0] = stats[1] = maxHealth;
        resetCollision();
        physicsFlags |= 0x1000000;
        frozen = false;
        platformMode = false;
        climbing = false;
        ropeAttached = false;
        ropeFree = true;
        changeState(0, 0);
    }

    /// mode 1: the player stands on actor (its target); mode 2: lets go of it.
    void setGroundLink(int mode, Actor actor) {
        if (mode == 1) {
            target = actor;
        } else if (target == actor) {
            target = null;
        }
    }

    /// Starts the door passage: the player stops where it is until the door action ends.
    void enterState() {
        velX = velY = accelX = accelY = 0;
    }

    private void changeState(int next, int k) {
        setState(next);
        startAnimation(ActionTable.actions[next][k]);
    }

    final void think() {
        if (GameCanvas.gameState != 4) {
            return;
        }
        idleTicks++;
        if (ropeCooldown > 0) {
            ropeCooldown--;
        }
        if (stunTimer > 0) {
            stunTimer--;
        } else if (state == 10) {
            // A hurt player takes no more damage for the next 30 ticks.
            stunTimer = 30;
        }
        if (hasFlag(1082130432) && state != 11) {
            applyPending();
            setState(10);
        }
        clampStats();
        if (stats[0] <= 0 && state != 11) {
            changeState(11, 0);
            setFlag(1107296256);
        }
        boolean keys = !frozen && !GameCanvas.scriptLock && state != 11;
        int dir = !keys ? 0 : Input.isDown(8) ? 1 : Input.isDown(4) ? -1 : 0;
        boolean jump = keys && Input.isPressed(16384);
        if (hasFlag(1073807360)) {
            // Set by a freeze prompt released with the jump key held: the player jumps.
            clearFlag(1073807360);
            jump = true;
        }
        switch (state) {
            case 11:
                velX = 0;
                if (hasFlag(1140850688)) {
                    GameCanvas.gameState = 5;
                }
                break;
            case 20:
                climb(dir, jump, keys);
                return;
            case 24:
                if (jump) {
                    // Lets go with the swing's speed.
                    ropeAttached = false;
                    ropeCooldown = 20;
                    changeState(5, 1);
                    velX = Geometry.sinScale(-swingSpeed * ropeGrip * 201 >> 13, ropeAngle);
                    return;
                }
                swingSpeed -= dir * 8;
                updateSwing();
                return;
            case 45:
                if (hasFlag(1140850688)) {
                    posX = warpTargetX;
                    posY = warpTargetY;
                    if (warpFlip) {
                        faceToward(-facingSign());
                    }
                    clearFlag(1107296256);
                    GameCanvas.setPhase(0);
                    changeState(0, 0);
                }
                return;
            default:
                break;
        }
        if (ropeAttached && state != 24) {
            if (ropeCooldown > 0 || state != 5 && state != 6) {
                // Still touching the rope just let go of: the wait starts again.
                ropeCooldown = ropeCooldown > 0 ? 20 : 0;
                ropeAttached = false;
            } else {
                ropeFree = false;
                swingAngle = 64 << 8;
                swingSpeed = -velX * 41 / Math.max(ropeGrip, 8);
                changeState(24, 0);
                updateSwing();
                return;
            }
        }
        if (climbing && (climbType == 3 ? state == 5 || state == 6 : keys && Input.isDown(1))) {
            changeState(20, 0);
            velX = velY = accelY = 0;
            return;
        }
        climbing = false;
        // Off actors, a resting player probes 20 pixels down for ground (down slopes), staying put
        // when none is found; the probe would hold it still on an actor it stands on.
        physicsFlags = target == null ? physicsFlags | 9 : physicsFlags & ~9;
        updatePhysics();
        boolean ground = solidAhead;
        if (blockedTop && state != 11) {
            // Off the map or on a fatal tile.
            stats[0] = 0;
            return;
        }
        if (platformMode && (attachFlagsA & 0x2000000) != 0) {
            clampToBounds();
        }
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 4:
                if (!ground) {
                    changeState(6, 0);
                } else if (jump) {
                    changeState(5, 1);
                } else if (keys && Input.isPressed(16)) {
                    changeState(8, 0);
                } else if (keys && Input.isDown(2)) {
                    if (state != 4) {
                        changeState(4, 0);
                    }
                } else if (dir != 0) {
                    int next = state == 1 && idleTicks > 15 || state == 2 ? 2 : 1;
                    if (state != next || dir != facingSign()) {
                        faceToward(dir);
                        changeState(next, 0);
                    }
                } else if (state != 0) {
                    changeState(0, 0);
                }
                break;
            case 5:
            case 6:
                if (dir != 0) {
                    faceToward(dir);
                    velX = dir << 9;
                }
                if (state == 5 && velY >= 0) {
                    clearFlag(1107296256);
                    changeState(6, 0);
                } else if (state == 6 && ground) {
                    changeState(0, 0);
                }
                break;
            case 8:
                if (isAtFrameStart()) {
                    attack();
                }
                if (hasFlag(1140850688)) {
                    changeState(0, 0);
                }
                break;
            case 10:
            case 49:
                if (hasFlag(1140850688)) {
                    changeState(ground ? 0 : 6, 0);
                }
                break;
            default:
                break;
        }
    }

    /// Marks every hittable actor in play that box 2 touches; the player pauses on the hit.
    private void attack() {
        boolean hit = false;
        for (int i = GameCanvas.listHead; i >= 0; i = GameCanvas.nextActor[i]) {
            Actor a = GameCanvas.actors[i];
            if (a != this && a.hasClassFlag(4) && a.hasFlag(-2147483640) && touches(a)) {
                a.setFlag(1082130432);
                shareAnimation(a);
                hit = true;
            }
        }
        if (hit) {
            finishSpawn();
        }
    }

    /// One tick on a climb zone: up and down move, a jump or the floor ends the climb.
    private void climb(int dir, boolean jump, boolean keys) {
        int step = !keys ? 0 : Input.isDown(1) ? -2 : Input.isDown(2) ? 2 : 0;
        if (!climbing || jump || step > 0 && TileMap.tileAt(posX >> 12, (posY >> 8) + 1 >> 4) >= 10) {
            climbing = false;
            changeState(jump ? 5 : 0, jump ? 1 : 0);
            return;
        }
        climbing = false;
        posY += step << 8;
        posX += dir << 8;
        if (posX < climbLeft) {
            posX = climbLeft;
        } else if (posX > climbRight) {
            posX = climbRight;
        }
        if (posY < climbTop) {
            // Off the top: stand on it.
            posY = climbTop - 256;
            climbing = false;
            changeState(0, 0);
        }
    }

    /**
     * Moves the rope's swing on by one tick: gravity pulls the angle toward 64 (straight down).
     * While held, the player hangs at ropeGrip below (ropeX, ropeY); once let go the swing dies
     * down and the rope is free again.
     */
    void updateSwing() {
        swingSpeed += Geometry.cosScale(24, ropeAngle);
        if (!ropeAttached) {
            swingSpeed = swingSpeed * 15 / 16;
        }
        swingAngle += swingSpeed;
        if (swingAngle < 8 << 8) {
            swingAngle = 8 << 8;
            swingSpeed = 0;
        } else if (swingAngle > 120 << 8) {
            swingAngle = 120 << 8;
            swingSpeed = 0;
        }
        ropeAngle = swingAngle >> 8;
        if (ropeAttached) {
            if (ropeSlides && Input.isDown(2) && ropeGrip < ropeLength) {
                ropeGrip++;
            } else if (ropeSlides && Input.isDown(1) && ropeGrip > 0) {
                ropeGrip--;
            }
            posX = ropeX + Geometry.cosScale(ropeGrip << 8, ropeAngle);
            posY = ropeY + Geometry.sinScale(ropeGrip << 8, ropeAngle) - (boundingBox[1] << 8);
        } else if (Math.abs(swingSpeed) < 16 && Math.abs(ropeAngle - 64) < 2) {
            ropeFree = true;
        }
    }

    final void paint(Graphics g) {
        if (stunTimer > 0 && (stunTimer & 2) != 0) {
            return;
        }
        GameCanvas.spriteSheets[animationId].draw(g, actionId, sequenceIndex,
                (posX >> 8) - GameCanvas.cameraX, (posY >> 8) - GameCanvas.cameraY, hasFlag(-2147483647));
    }

    public final byte[][] getFrames() {
        return new byte[][]{Actor.actionCodes};
    }
}
