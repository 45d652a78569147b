/*
 * Runs the spring, the touch triggers, the lift, the prompt and the cutscene through real ticks.
 * Each test then checks the shared GameCanvas state left behind: focus, lock, game mode, events
 * and pending label.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TriggersTest {

    @Test
    public void theSpringLaunchesThePlayerHigherThanAJump() {
        Player p = Play.start();
        Play.at(570, 175);
        Play.idle(1);
        assertEquals(5, p.state);
        int top = 175;
        for (int i = 0; i < 20; i++) {
            Play.idle(1);
            top = Math.min(top, Play.y(p));
        }
        // Within 20 ticks the spring's peak must be more than 80 pixels above the floor line at
        // 175.
        assertTrue(top < 175 - 80);
    }

    @Test
    public void touchTriggersPlayAndGoOrBecomeActive() {
        Play.start();
        Actor plays = Play.actor(2);
        Actor becomes = Play.actor(8);
        Play.at(110, 175);
        Play.idle(1);
        assertEquals(1, plays.actionId);
        Play.at(250, 175);
        Play.idle(12);
        assertNull(Play.actor(2));
        assertTrue(becomes.hasFlag(-2147483640));
    }

    @Test
    public void theLiftChargesHitsForFifteenAndShakes() {
        Player p = Play.start();
        Actor lift = Play.actor(33);
        // Record 29 is deactivated before the player is placed at 2045; the loop waits for the
        // first health loss, which must be exactly 15.
        Play.actor(29).deactivate(false);
        Play.at(2045, 175);
        boolean shook = false;
        for (int i = 0; i < 300 && p.stats[0] == 100; i++) {
            Play.idle(1);
            shook |= GameCanvas.shaking;
        }
        assertEquals(85, p.stats[0]);
        // Shaking may already have stopped by this point, so a shake seen on any tick of the loop
        // also passes.
        assertTrue(GameCanvas.shaking || shook);
        Play.idle(40);
        p.stats[0] = 100;
        Play.at(Play.x(lift) - 16, 175);
        p.faceToward(1);
        Play.keys(1, 16);
        Play.idle(3);
        assertEquals("the attack lands on it", 8, lift.state);
    }

    @Test
    public void thePromptFreezesUntilItsKey() {
        Player p = Play.start();
        Play.keys(30, 8);
        // Thirty ticks of key bit 8 reach the prompt and freeze the player; further key 8 ticks
        // leave x unchanged until key bit 16384 unfreezes it.
        assertTrue(Player.frozen);
        int x = Play.x(p);
        Play.keys(5, 8);
        assertEquals(x, Play.x(p));
        Play.keys(1, 16384);
        assertFalse(Player.frozen);
        Play.idle(2);
        assertEquals("the held key jumps", 5, p.state);
        assertNull(Play.actor(1));
    }

    @Test
    public void theCutsceneLocksRunsBothTracksAndHandsBack() {
        Player p = Play.start();
        Play.at(2080, 175);
        Play.idle(2);
        assertEquals(0, GameCanvas.focusIndex);
        assertTrue(GameCanvas.scriptLock);
        Actor npc = Play.actor(35);
        assertEquals(2170, Play.x(npc));
        Play.idle(30);
        assertEquals(1, GameCanvas.gameMode);
        Play.idle(32);
        // Sixty-four ticks in, lastTrigger reads 2; the label set next lets the end of the
        // cutscene be seen clearing it.
        assertEquals("the lock and command 5 raise events", 2, GameCanvas.lastTrigger);
        GameCanvas.pendingLabel = "caption";
        assertTrue(Play.x(npc) < 2170);
        int x = Play.x(p);
        Play.keys(5, 8);
        assertEquals("locked", x, Play.x(p));
        Play.idle(120);
        // Once the script is over, focus, lock and mode are back to -1, false and -1, records 34
        // and 35 are gone, and walking moves the player again.
        assertTrue(GameCanvas.scriptSwitch);
        assertNull(GameCanvas.pendingLabel);
        assertEquals(-1, GameCanvas.focusIndex);
        assertFalse(GameCanvas.scriptLock);
        assertEquals(-1, GameCanvas.gameMode);
        assertNull(Play.actor(35));
        assertNull(Play.actor(34));
        Play.keys(5, 8);
        assertTrue(Play.x(p) > x);
    }
}
