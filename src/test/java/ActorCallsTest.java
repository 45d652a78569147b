/*
 * Calls single Actor methods directly on a freshly started stage, moving the player with Play.at
 * between calls. Each test begins with Play.start, so nothing carries over from an earlier test.
 * The pixel distances, record numbers and indices asserted here come from the stage and class
 * resources, so editing those resources can break these checks even when the code is unchanged.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ActorCallsTest {

    @Test
    public void findsActorsNearAndAhead() {
        Player p = Play.start();
        Actor f = Play.actor(14);
        // Ten pixels below the fighter of record 14 is within findNearest's reach, but thirty is
        // not, so the limit lies between the two.
        Play.at(Play.x(f), Play.y(f) + 10);
        assertSame(f, p.findNearest(0, 0, 0, 0, 0));
        Play.at(Play.x(f), Play.y(f) + 30);
        assertNull("beyond 20 pixels", p.findNearest(0, 0, 0, 0, 0));
        // With the player 20 pixels left of the fighter, a probe at dx 8 finds it and one at dx -8
        // does not, so findActorAt looks only toward the sign of dx.
        Play.at(Play.x(f) - 20, Play.y(f));
        assertSame(f, p.findActorAt(8, 0));
        assertNull("only on the dx side", p.findActorAt(-8, 0));
        assertTrue(p.overlapsActorBox(Play.actor(3)) == false);
        assertTrue(Play.actor(7).overlapsActorBox(Play.actor(7)));
    }

    @Test
    public void boxesMirrorAndLineUp() {
        Play.start();
        Actor f = Play.actor(16);
        f.faceToward(1);
        f.startAction(8, 1, 0);
        assertEquals(1, f.sequenceIndex);
        f.startAnimation(8);
        for (int i = 0; i < 3; i++) {
            f.advanceAnimation();
        }
        // Takes the body's left edge in pixels before mirroring; posX holds 8 fraction bits, as
        // Play.x shows.
        int left = Play.x(f) + f.boundingBox[0];
        f.mirror();
        assertEquals("the body stays put", left, Play.x(f) + f.boundingBox[0]);
        assertTrue("box 2 keeps left <= right", f.boundingBox[4] <= f.boundingBox[6]);
        assertEquals(-20, f.boundingBox[4]);
        Player p = Play.at(Play.x(f) + 40, 175);
        // edgeDistance yields a posX that puts f's box edge 2 against the player's box edge 0,
        // which the next line checks.
        f.posX = f.edgeDistance(p);
        assertEquals("its front edge meets the player's near edge", Play.x(p) + p.boundingBox[0], Play.x(f) + f.boundingBox[2]);
        int edge = Play.x(f) + f.boundingBox[9];
        // moveRelative must leave the screen position of box edge 9 where it was.
        f.moveRelative(17, 9, -1);
        assertEquals(edge, Play.x(f) + f.boundingBox[9]);
    }

    @Test
    public void animationCallsCountLoopAndReverse() {
        Play.start();
        Actor f = Play.actor(16);
        f.startAnimation(8);
        assertEquals(2, f.frameCount());
        assertFalse(f.advanceFrame());
        int ticks = 1;
        // The first call returns false, and six more run before one returns true, so ticks ends at
        // 6.
        while (!f.advanceFrame()) {
            ticks++;
        }
        assertEquals("frames of 3 and 4 ticks: the seventh call wraps", 6, ticks);
        f.setFlag(1207959552);
        f.startAnimation(8);
        assertEquals(1, f.sequenceIndex);
        for (int i = 0; i < 7; i++) {
            f.advanceAnimation();
        }
        assertEquals("reverse play loops to the last frame", 1, f.sequenceIndex);
        int n = 0;
        // Nine calls of tickCounter(3) fire three times, once for every third call.
        for (int i = 0; i < 9; i++) {
            n += f.tickCounter(3) ? 1 : 0;
        }
        assertEquals(3, n);
    }

    @Test
    public void statsBoundsVariantAndFocusCalls() {
        Player p = Play.start();
        p.stats[0] = 150;
        p.stats[2] = -4;
        p.stats[3] = 10;
        p.clampStats();
        assertEquals(100, p.stats[0]);
        assertEquals(0, p.stats[2]);
        // inBounds(0) accepts x 2473 and rejects 2475, so the edge taken from the stage data lies
        // between them.
        p.setPosition(2464 + 9, 20);
        assertTrue(p.inBounds(0));
        p.setPosition(2464 + 11, 20);
        assertFalse(p.inBounds(0));
        Actor m = Play.actor(7);
        m.setVariant(0);
        assertEquals(0, m.variant);
        Actor trigger = Play.actor(34);
        trigger.claimTargetNoCheck();
        assertEquals(0, GameCanvas.focusIndex);
        assertSame(trigger, GameCanvas.focusActor);
        // With the player's health at zero, claimTargetNoCheck leaves the focus where it was.
        p.stats[0] = 0;
        Play.actor(7).claimTargetNoCheck();
        assertSame("a dead player gives no focus", trigger, GameCanvas.focusActor);
    }
}
