/**
 * The stage's tiles, 16 pixels square, one byte each at row * stride + column: the low 6 bits are
 * the type (0 empty, 4-9 slopes, 7 of them flat, 10 and up blocking, 14 fatal); bit 128 turns a
 * slope to rise toward the right.
 */
public final class TileMap {

    static byte[] tiles = new byte[0];
    static int stride;
    /// Map size in pixels.
    static int width;
    static int height;
    /// The whole byte of the last tile tileAt read.
    static int tileFlags;

    /// Type of the tile at (col, row); outside the map it is empty.
    static int tileAt(int col, int row) {
        if (col < 0 || row < 0 || col >= stride || row * 16 >= height) {
            tileFlags = 0;
            return 0;
        }
        tileFlags = tiles[row * stride + col] & 0xff;
        return tileFlags & 0x3f;
    }
}
