package unnamed;

/**
 * Static helpers that load a stage map and set the GameScreen fields for shakes and flashes.
 */
public final class ScreenEffects
{
  public static void loadStageMap(GameScreen screen, String mapName, int x, int y)
  {
    screen.battle.map.loadMap(mapName, x, y, false);
    // Loads the map, then switches the screen to state 2.
    screen.setState(2, 0);
  }

  /**
   * The fields are static, so a new shake replaces one still running.
   */
  public static void startShake(int frames, int mode)
  {
    GameScreen.shakeFrames = frames;
    GameScreen.shakeMode = (byte)mode;
  }

  /**
   * Likewise a new flash replaces the count, colour and useTiles still pending.
   */
  public static void startFlash(int count, int color, boolean useTiles)
  {
    GameScreen.pendingFlashes = count;
    GameScreen.flashColor = color;
    GameScreen.useTiles = useTiles;
  }
}
