/*
 * Checks the start state, movement over floor and slope, and death by pit or by fatal tile, all at
 * pixel positions taken from the stage data.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartAndTilesTest {

    @Test
    public void startShowsTheStageAndTheCameraFollowsThePlayer() {
        Player p = Play.start();
        assertEquals(4, GameCanvas.gameState);
        assertSame(p, Play.actor(0));
        assertNotNull(Play.actor(14));
        Play.at(800, 175);
        Play.idle(1);
        // The camera's x sits 88 pixels left of the player's.
        assertEquals(800 - 88, GameCanvas.cameraX);
    }

    @Test
    public void walksJumpsAndLandsOnFloorAndSlope() {
        Player p = Play.start();
        Play.keys(10, 8);
        assertTrue(Play.x(p) > 50);
        Play.keys(1, 16384);
        Play.idle(5);
        assertTrue(Play.y(p) < 150);
        Play.idle(20);
        assertEquals(175, Play.y(p));
        assertEquals(0, p.state);
        Play.at(250, 175);
        Play.keys(20, 8);
        // Twenty ticks of key bit 8 from x 250 climb the slope to a y between 159 and 175.
        assertTrue("up the slope", Play.y(p) < 175 && Play.y(p) >= 159);
        Play.keys(2, 2);
        assertEquals(4, p.state);
    }

    @Test
    public void aPitOrAFatalTileKills() {
        Player p = Play.start();
        // Walking right from 440 drops the player into a pit and ends the run with gameState 5;
        // walking from 488 reaches a fatal tile, which also sets health to zero.
        Play.at(440, 175);
        Play.keys(40, 8);
        Play.idle(40);
        assertEquals(5, GameCanvas.gameState);
        p = Play.start();
        Play.at(488, 175);
        Play.keys(20, 8);
        Play.idle(40);
        assertEquals(0, p.stats[0]);
        assertEquals(5, GameCanvas.gameState);
    }
}
