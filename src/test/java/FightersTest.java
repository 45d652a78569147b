/*
 * Drives the fighters of records 14 to 16 through whole ticks of the game loop: patrolling,
 * chasing and hitting, being beaten by the player's attack, and waking by trigger. Every loop is
 * capped by a tick count, so a regression fails an assertion instead of hanging.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightersTest {

    @Test
    public void aFighterPatrolsAndTurnsAtItsLimit() {
        Play.start();
        Actor f = Play.actor(14);
        int min = Play.x(f);
        int max = min;
        boolean left = false;
        boolean right = false;
        for (int i = 0; i < 400; i++) {
            Play.idle(1);
            min = Math.min(min, Play.x(f));
            max = Math.max(max, Play.x(f));
            // Both states of this flag must turn up within 400 ticks, which shows the fighter
            // turned at least once.
            left |= f.hasFlag(-2147483647);
            right |= !f.hasFlag(-2147483647);
        }
        assertTrue(max - min > 10);
        assertTrue("turns", left && right);
        assertTrue("stays near its post", max - min < 48 + 60);
    }

    @Test
    public void aFighterChasesAndItsHitsLandOnThePlayer() {
        Player p = Play.start();
        Actor f = Play.actor(14);
        for (int i = 0; i < 600 && p.stats[0] == 100; i++) {
            // Keeps the player 20 pixels to the side this flag selects, standing at y 175, until a
            // hit takes health below 100.
            Play.at(Play.x(f) + (f.hasFlag(-2147483647) ? -20 : 20), 175);
            Play.idle(1);
        }
        assertTrue(p.stats[0] < 100);
    }

    @Test
    public void thePlayersAttackHurtsAndKillsAFighter() {
        Play.start();
        Actor f = Play.actor(14);
        for (int i = 0; i < 30 && Play.actor(14) != null; i++) {
            Play.attack(Play.x(f) - 16);
        }
        assertTrue(f.stats[0] <= 0);
        Play.idle(40);
        assertNull("the beaten fighter goes", Play.actor(14));
    }

    @Test
    public void fightersWakeByTheirTriggersAndTheThrowerThrows() {
        Player p = Play.start();
        Actor f = Play.actor(15);
        Actor g = Play.actor(16);
        // Fighter 16 is awake after 151 ticks, counting Play.start's own tick; fighter 15 is still
        // asleep then and awake by tick 211.
        assertFalse("trigger mode 1 waits its 30 ticks", g.hasFlag(-2147483640));
        Play.idle(150);
        assertTrue(g.hasFlag(-2147483640));
        assertFalse(f.hasFlag(-2147483640));
        Play.idle(60);
        assertTrue("awake after 200 ticks", f.hasFlag(-2147483640));
        boolean thrown = false;
        for (int i = 0; i < 600 && !thrown; i++) {
            Play.at(Play.x(f) + (f.hasFlag(-2147483647) ? -80 : 80), 175);
            // Health is refilled on every tick, so a landed hit cannot end the run before a throw
            // appears.
            p.stats[0] = 100;
            Play.idle(1);
            for (int a = GameCanvas.listHead; a >= 0; a = GameCanvas.nextActor[a]) {
                // A throw shows up in the active list as an actor with action 22 and a negative
                // actorId.
                thrown |= GameCanvas.actors[a].actionId == 22 && GameCanvas.actors[a].actorId < 0;
            }
        }
        assertTrue(thrown);
    }
}
