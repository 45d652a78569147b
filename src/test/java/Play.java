import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** Drives the real game loop as the canvas does: keys into Input, then GameCanvas.tick(). */
final class Play {

    static final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();

    static {
        // The emulator's record stores, kept in memory as `--rms memory` does.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Play.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getName().equals("getRecordStoreManager") ? rms : null;
                    }
                }));
    }

    /// A new stage with no save.
    static Player start() {
        rms.deleteStores();
        StageData.load();
        Study.invincible = false;
        // The first tick reads every object's settings.
        idle(1);
        return GameCanvas.player;
    }

    /// n ticks with these keys held (pressed on the first).
    static void keys(int n, int keys) {
        for (int i = 0; i < n; i++) {
            Input.pressed |= keys & ~Input.down;
            Input.down = keys;
            GameCanvas.tick();
        }
        Input.down = 0;
    }

    static void idle(int n) {
        keys(n, 0);
    }

    /// The actor in play for a stage record, or null.
    static Actor actor(int record) {
        int i = GameCanvas.actorSlots[record];
        return i < 0 ? null : GameCanvas.actors[i];
    }

    /// Puts the player at (x, y) pixels, standing.
    static Player at(int x, int y) {
        Player p = GameCanvas.player;
        p.setPosition(x, y);
        p.velX = p.velY = 0;
        return p;
    }

    /// The player, healed, attacks rightward from (x, 175) and the attack plays out.
    static void attack(int x) {
        Player p = at(x, 175);
        p.stats[0] = 100;
        p.faceToward(1);
        keys(1, 16);
        idle(11);
    }

    static int x(Actor a) {
        return a.posX >> 8;
    }

    static int y(Actor a) {
        return a.posY >> 8;
    }
}
