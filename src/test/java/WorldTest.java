/*
 * Covers stage-wide behaviour: camera zones, the arena, grouped attachment, checkpoint save and
 * resume, the exit, a marker's animations, death and restart, and pause. Each resume or restart
 * goes through StageData.load, which reads the in-memory save that Play.start clears.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WorldTest {

    @Test
    public void zonesShiftOrLockTheCameraAndLeavingReleasesIt() {
        Player p = Play.start();
        Play.at(1300, 175);
        Play.idle(1);
        // At 1300 the zone moves the camera 44 pixels from its usual 88 offset; at 1400 it locks
        // at 1420 - 88; at 1480 the player has left the zone, so attachFlagsA is 0 and the camera
        // follows again.
        assertEquals(1300 + 44 - 88, GameCanvas.cameraX);
        Play.at(1400, 175);
        Play.idle(2);
        assertEquals(1420 - 88, GameCanvas.cameraX);
        Play.at(1480, 175);
        Play.idle(2);
        assertEquals(0, p.attachFlagsA);
        assertEquals(1480 - 88, GameCanvas.cameraX);
    }

    @Test
    public void theArenaHoldsItsFightersUntilBeaten() {
        Player p = Play.start();
        Play.at(1560, 175);
        Play.idle(3);
        Actor a = Play.actor(25);
        Actor b = Play.actor(26);
        assertNotNull(a);
        assertNotNull(b);
        assertTrue(Player.platformMode);
        assertEquals(1620 - 88, GameCanvas.cameraX);
        for (int i = 0; i < 300; i++) {
            p.stats[0] = 100;
            Play.at(1600, 175);
            Play.idle(1);
            // For 300 ticks the arena fighter stays between 1532 and 1708 while the player waits
            // at 1600, healed on every tick.
            assertTrue(Play.x(a) >= 1532 && Play.x(a) <= 1708);
        }
        assertNotNull("held while they stand", Play.actor(24));
        // Setting both fighters' health to zero releases record 24 within two ticks.
        a.stats[0] = b.stats[0] = 0;
        Play.idle(2);
        assertNull(Play.actor(24));
        assertEquals(0, p.attachFlagsA);
    }

    @Test
    public void aGroupedActorAttachesToItsTarget() {
        Play.start();
        Actor platform = Play.actor(37);
        assertTrue(platform.attached);
        assertSame(Play.actor(36), platform.target);
    }

    @Test
    public void theCheckpointSavesAndARestartResumesThere() {
        Player p = Play.start();
        Play.at(205, 175);
        // The pickup at 205 is taken, then the stop at 1500 saves; record 23 is gone after that.
        Play.idle(12);
        Play.at(1500, 175);
        Play.idle(40);
        assertNull(Play.actor(23));
        // Loading again reads that save, so the player resumes at 1500 and the taken pickup stays
        // gone.
        StageData.load();
        p = GameCanvas.player;
        assertEquals(1500, Play.x(p));
        assertNull("the taken pickup stays gone", Play.actor(6));
        assertNull(Play.actor(23));
    }

    @Test
    public void theExitEndsTheStage() {
        Play.start();
        Play.at(2400, 175);
        Play.idle(20);
        assertTrue(StageData.finished);
        assertEquals(6, GameCanvas.gameState);
    }

    @Test
    public void aMarkerPlaysItsInAndOutAnimations() {
        Play.start();
        Actor m = Play.actor(7);
        Play.idle(30);
        assertEquals(0, m.state);
        Play.at(230, 175);
        Play.idle(1);
        assertEquals(16, m.actionId);
        Play.idle(12);
        assertEquals(1, m.state);
        Play.at(330, 175);
        Play.idle(2);
        assertEquals(15, m.actionId);
    }

    @Test
    public void theDeadPlayerEndsTheRunAndFireRestarts() {
        Player p = Play.start();
        p.stats[0] = 5;
        Play.at(150, 175);
        // From 5 health the hazard at 150 kills the player, which gives gameState 5; a fresh load
        // returns gameState 4 and full health.
        Play.idle(40);
        assertEquals(5, GameCanvas.gameState);
        StageData.load();
        assertEquals(4, GameCanvas.gameState);
        assertEquals(100, GameCanvas.player.stats[0]);
    }

    @Test
    public void aPausedGameStandsStill() {
        Player p = Play.start();
        GameCanvas.setPaused(true);
        Play.keys(10, 8);
        // The player starts at x 40, and paused ticks leave it there.
        assertEquals(40, Play.x(p));
        GameCanvas.setPaused(false);
        Play.keys(10, 8);
        assertTrue(Play.x(p) > 40);
    }
}
