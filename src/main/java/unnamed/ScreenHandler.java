package unnamed;

/**
 * The type of what the canvas drives (BaseLayer, completed by GameScreen). No member is called
 * through this type: the canvas holds the GameScreen itself.
 */
public interface ScreenHandler {
}
