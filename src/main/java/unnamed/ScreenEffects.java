package unnamed;

/**
 * Static helpers that set GameScreen fields for messages, transitions and scrolling.
 */
public final class ScreenEffects
{
  public static void drawMessage(GameScreen paramGameScreen, String paramString, int paramInt1, int paramInt2)
  {
    paramGameScreen.battle.map.loadMap(paramString, paramInt1, paramInt2, false);
    // Loads the message map, then switches the screen to state 2.
    paramGameScreen.setState(2, 0);
  }

  public static void startShake(int paramInt1, int paramInt2)
  {
    GameScreen.shakeFrames = paramInt1;
    GameScreen.shakeMode = (byte)paramInt2;
  }

  public static void startFlash(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    GameScreen.pendingFlashes = paramInt1;
    GameScreen.flashColor = paramInt2;
    GameScreen.useTiles = paramBoolean;
  }
}
