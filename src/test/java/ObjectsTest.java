/*
 * Runs ticks around the stage's interactive objects: the pillar, platform and guard at records 36
 * to 38, a crate and its drop, a full pool, the door, the spawner, the lever, the ladder and the
 * rope. Every position is a hard-coded pixel coordinate from the stage data, with the floor at y
 * 175, so moving an object in the stage resource means updating these numbers.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ObjectsTest {

    @Test
    public void thePillarFallsAfterThreeHitsAndThePlatformCrushesItsLink() {
        Play.start();
        Actor pillar = Play.actor(36);
        Actor platform = Play.actor(37);
        // Three ticks let the platform settle before its height is taken as the baseline.
        Play.idle(3);
        int y0 = Play.y(platform);
        Play.attack(2214);
        Play.attack(2214);
        // Two attacks leave the pillar standing; the third one brings it down.
        assertNotNull(Play.actor(36));
        Play.attack(2214);
        Play.at(2150, 175);
        Play.idle(40);
        assertNull("the pillar is gone", Play.actor(36));
        assertTrue("the platform fell", Play.y(platform) > y0);
        assertNull("and crushed the guard", Play.actor(38));
    }

    @Test
    public void thePlayerStandsOnThePlatform() {
        Player p = Play.start();
        Actor platform = Play.actor(37);
        Play.idle(3);
        Play.at(2230, 120);
        p.startAnimation(ActionTable.actions[6][0]);
        p.setState(6);
        Play.idle(20);
        assertSame(platform, p.target);
        // After landing, the player's y sits 7 pixels above the platform's and its state is 0.
        assertEquals(Play.y(platform) - 7, Play.y(p));
        assertEquals(0, p.state);
    }

    @Test
    public void aCrateHurtsOnContactAndBreaksIntoItsDrop() {
        Player p = Play.start();
        Play.at(530, 175);
        Play.idle(1);
        // Touching the crate at x 530 costs 10 health on the first tick.
        assertEquals(90, p.stats[0]);
        Play.attack(520);
        Play.attack(520);
        Play.idle(20);
        assertNull(Play.actor(9));
        Actor drop = null;
        for (int a = GameCanvas.listHead; a >= 0; a = GameCanvas.nextActor[a]) {
            // The drop is found in the active list by class 12 together with a negative actorId.
            if (GameCanvas.actors[a].classId == 12 && GameCanvas.actors[a].actorId < 0) {
                drop = GameCanvas.actors[a];
            }
        }
        assertEquals(4, drop.actionId);
        // The drop rests 20 pixels above the floor line at 175.
        assertEquals(175 - 20, Play.y(drop));
    }

    @Test
    public void withEveryActorInUseNothingSpawnsAndPlayGoesOn() {
        Player p = Play.start();
        // Allocating until allocActor returns null fills every free pool slot, so the crate's drop
        // finds no room.
        while (GameCanvas.allocActor(-1, true) != null) {
        }
        Play.attack(520);
        Play.attack(520);
        Play.idle(20);
        assertNull(Play.actor(9));
        // Fills the pool again before the arena is entered.
        while (GameCanvas.allocActor(-1, true) != null) {
        }
        Play.at(1560, 175);
        Play.idle(3);
        assertNull("the arena's fighter finds no room", Play.actor(25));
        // The game keeps running: the player is still at x 1560 after the arena fails to spawn its
        // fighter.
        assertEquals(1560, Play.x(p));
    }

    @Test
    public void theDoorSendsThePlayerToItsTarget() {
        Player p = Play.start();
        Play.at(1040, 175);
        // One tick at the door with key bit 1 gives state 45 and phase 2; fifteen ticks later the
        // player stands at 1130, with phase and state back at 0.
        Play.keys(1, 1);
        assertEquals(45, p.state);
        assertEquals(2, GameCanvas.phase);
        Play.idle(15);
        assertEquals(1130, Play.x(p));
        assertEquals(0, GameCanvas.phase);
        assertEquals(0, p.state);
        p = Play.start();
        // With record 18 removed, the door has no target, so warpTargetX holds the door's own x of
        // 1040 in fixed point and no warp state starts.
        Play.actor(18).deactivate(false);
        Play.idle(1);
        Play.at(1040, 175);
        Play.keys(1, 1);
        assertEquals("an absent target: the door's own spot, no warp", 1040, p.warpTargetX >> 8);
        assertEquals(0, p.state);
    }

    @Test
    public void theSpawnerReleasesThreeFacingThePlayer() {
        Player p = Play.start();
        Play.at(1700, 175);
        Play.idle(65);
        assertNotNull(Play.actor(30));
        assertNull(Play.actor(31));
        assertTrue(Play.actor(30).hasFlag(-2147483647));
        Play.idle(200);
        assertNotNull(Play.actor(31));
        assertNotNull(Play.actor(32));
        // After 266 ticks records 30 to 32 are all in play, and the spawner's timers[8] reads 3.
        assertEquals(3, Play.actor(29).timers[8]);
    }

    @Test
    public void theLeverPlaysItsStateAndMovesTheGate() {
        Player p = Play.start();
        Play.at(1760, 175);
        // Key bit 16384 at x 1760 puts the player in state 49; within three ticks the gate at
        // record 28 takes action 2, and the player is back at state 0 after thirteen.
        Play.keys(1, 16384);
        assertEquals(49, p.state);
        Play.idle(3);
        assertEquals(2, Play.actor(28).actionId);
        Play.idle(10);
        assertEquals(0, p.state);
    }

    @Test
    public void theLadderIsClimbedAndLeftAtTheTop() {
        Player p = Play.start();
        Play.at(1086, 175);
        Play.idle(1);
        // Three ticks of key bit 1 at x 1086 give state 20; sixty more reach y 63 with state 0,
        // and holding key bit 8 afterwards leaves y at 63.
        Play.keys(3, 1);
        assertEquals(20, p.state);
        Play.keys(60, 1);
        assertEquals(0, p.state);
        assertEquals(63, Play.y(p));
        Play.keys(10, 8);
        Play.idle(3);
        assertEquals(63, Play.y(p));
    }

    @Test
    public void theRopeIsGrabbedSwungAndLetGo() {
        Player p = Play.start();
        Play.at(1200, 175);
        // Key bit 16384 at x 1200 followed by eight ticks gives state 24 with ropeFree false; key
        // bit 8 then moves ropeAngle off 64, and a second 16384 press detaches the player, who
        // falls back to y 175 within 30 ticks.
        Play.keys(1, 16384);
        Play.idle(8);
        assertEquals(24, p.state);
        assertFalse(p.ropeFree);
        Play.keys(10, 8);
        assertTrue(p.ropeAngle != 64);
        Play.keys(1, 16384);
        assertFalse(p.ropeAttached);
        Play.idle(30);
        assertEquals(175, Play.y(p));
    }
}
