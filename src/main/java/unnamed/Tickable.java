package unnamed;

/**
 * Marks the units that the battle drives once a tick through stepMovement(TileMap).
 */
public interface Tickable {
}
