/*
 * Checks the pickups and hazards placed along the stage's first stretch and near x 2300, each time
 * by standing the player on one and running ticks. Play.start clears Study.invincible, and the one
 * test that sets it clears it again itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PickupsAndHazardsTest {

    @Test
    public void pickupsHealFillAndBuffThenGo() {
        Player p = Play.start();
        p.stats[0] = 20;
        Play.at(175, 175);
        Play.idle(1);
        // Starting from 20 health, the pickup at 175 adds 10 and the one at 190 adds 50.
        assertEquals(30, p.stats[0]);
        Play.at(190, 175);
        Play.idle(1);
        assertEquals(80, p.stats[0]);
        Play.at(205, 175);
        Play.idle(1);
        assertEquals(10, GameCanvas.energy);
        Play.idle(10);
        assertNull("taken pickups go", Play.actor(4));
        for (int x = 610; x <= 690; x += 20) {
            // Visits five spots from 610 to 690 in steps of 20, at y 95 except the last, which is
            // on the floor; only two buffs count however many are touched.
            Play.at(x, x < 690 ? 95 : 175);
            Play.idle(1);
        }
        assertEquals("at most two buffs", 2, GameCanvas.buffCount);
        assertEquals(90, Play.actor(13).stats[13]);
    }

    @Test
    public void hazardsHurtUnlessInvincibleOrImmune() {
        Player p = Play.start();
        Play.at(150, 175);
        Play.idle(1);
        assertEquals(90, p.stats[0]);
        assertEquals(10, p.state);
        Play.idle(40);
        p = Play.start();
        Study.invincible = true;
        Play.at(150, 175);
        Play.idle(5);
        assertEquals(100, p.stats[0]);
        Study.invincible = false;
        // While this animation plays, a tick on the hazard leaves health at 100.
        p.startAnimation(ActionTable.actions[26][3]);
        Play.idle(1);
        assertEquals(100, p.stats[0]);
    }

    @Test
    public void trapAndMovingHazardHitOnTheirCycle() {
        Player p = Play.start();
        Actor trap = Play.actor(39);
        Play.at(2300, 175);
        Play.idle(2);
        assertEquals("the trap waits", 100, p.stats[0]);
        // After 27 ticks the trap has action 1 and has landed a hit.
        Play.idle(25);
        assertEquals(1, trap.actionId);
        assertTrue(p.stats[0] < 100);
        p = Play.start();
        Actor mover = Play.actor(40);
        int x0 = Play.x(mover);
        Play.idle(10);
        assertTrue("moves", Play.x(mover) != x0);
        Play.at(Play.x(mover), 175);
        Play.idle(1);
        assertTrue(p.stats[0] < 100);
    }
}
