/** Developer switches. invincible stays false unless something sets it. */
public final class Study {
    static boolean invincible;
}
