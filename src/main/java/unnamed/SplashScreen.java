/*
 * Runs the opening splash in two phases. Phase 0 shows the two game logos and, after 21 updates,
 * the sound prompt. It then waits for the left soft key or fire, which turns sound on and plays
 * /sound.mid once, or for the right soft key, which turns sound off. Phase 1 draws the animTable
 * row at frameCounter over the background. After the last row it switches the game to state 1,
 * starts looping /0_slgmode.mid when sound is on, and sets the menu state to 2. load must run
 * before draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen
{
  public SplashScreen(GameScreen game)
  {
    // soft-key label areas at the bottom corners; not used further
    int[][] softKeyAreas = { { 0, GameUtil.screenHeight - GameUtil.smallFontHeight, GameUtil.chineseCharWidth, GameUtil.screenHeight }, { GameUtil.screenWidth - GameUtil.chineseCharWidth, GameUtil.screenHeight - GameUtil.smallFontHeight, GameUtil.screenWidth, GameUtil.screenHeight } };
    this.game = game;
  }

  private GameScreen game;
  /**
   * Defaults to 0, the prompt phase, because nothing sets it before the first update.
   */
  private int phase;
  private Image[] gameLogos;
  private Image soundIcon;
  private Image background;
  private Image[] logoImages;
  private int frameCounter;
  private boolean soundPromptShown;
  /**
   * Left edges of the three logo slots.
   */
  private int[] logoXPositions = { 42, 94, 146 };

  /**
   * One row per phase-1 frame, with three pairs, one per slot: an x offset added to
   * logoXPositions, then a logoImages index, or -1 to leave the slot empty.
   */
  private int[][] animTable =
  {
    { 2, 2, 1, 0, 1, 1 }, { 2, 2, 1, 0, 1, 1 }, { 2, 2, 1, 0, 1, 1 }, { 2, 2, 1, 0, 1, 1 }, { 2, 2, 1, 0, 1, 1 }, { 2, 2, 1, 0, 1, 1 }, { 2, 2, 1, 0, 1, 1 }, { 2, 2, 1, 0, 1, 1 }, { 2, 2, 1, 0, 1, 1 }, { 2, 2, 1, 0, 1, 1 }, { 0, -1, 0, -1, 0, -1 }, { 0, -1, 1, 5, 0, -1 }, { 0, -1, 0, -1, 0, -1 }, { 0, -1, 1, 5, 0, 6 }, { 0, 6, 0, -1, 0, 7 }, { 0, 7, 1, 5, 0, 6 }, { 0, 6, 0, -1, 0, 7 }, { 0, -1, 1, 5, 0, -1 }, { 0, -1, 0, -1, 0, -1 }, { 0, -1, 1, 5, 0, 6 }, { 0, 6, 0, -1, 0, 7 }, { 0, 7, 1, 5, 0, 6 }, { 0, 6, 0, -1, 0, 7 }, { 0, -1, 1, 5, 0, -1 }, { 0, -1, 0, -1, 0, -1 }, { 0, -1, 1, 5, 0, 6 }, { 0, 6, 0, -1, 0, 7 }, { 0, 7, 1, 5, 0, 6 }, { 0, 6, 0, -1, 0, 7 }, { 0, -1, 2, 2, 1, 5 }, { 1, 5, 2, 2, 0, -1 }, { 0, -1, 2, 2, 1, 5 }, { 1, 3, 2, 2, 0, -1 }, { 1, 3, 2, 2, 1, 5 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 }, { 1, 4, 2, 2, 1, 3 } };

  public final void load()
  {
    gameLogos = new Image[2];
    for (int i = 0; i < gameLogos.length; i++) {
      gameLogos[i] = Util.loadImage(new StringBuffer().append("/gameLogo").append(i).append(".png").toString());
    }
    soundIcon = Util.loadImage("/soundAsk.png");
    background = Util.loadImage("/bg.png");
    logoImages = new Image[8];
    for (int i = 0; i < logoImages.length; i++) {
      // Indices 0 to 5 load /logo0.png to /logo5.png, index 6 loads /logo51.png and index 7 loads
      // /logo52.png; animTable's indices refer to these.
      if (i < logoImages.length - 2)
      {
        logoImages[i] = Util.loadImage(new StringBuffer().append("/logo").append(i).append(".png").toString());
      } else if (i == logoImages.length - 2) {
        logoImages[i] = Util.loadImage("/logo51.png");
      } else if (i == logoImages.length - 1) {
        logoImages[i] = Util.loadImage("/logo52.png");
      }
    }
    soundPromptShown = false;
  }

  /**
   * Enters phase 1 with the frame counter at zero; both callers pass 1.
   */
  private void startPhase(int paramInt) {
    phase = 1;
    switch (phase) {
    case 0:
      frameCounter = 0;
      return;
    case 1:
      frameCounter = 0;
      break;
    }
  }

  public final void update()
  {
    switch (phase) {
    case 0:
      // frameCounter passes 20 on the 21st update, when the prompt appears and keys start being
      // read.
      if (!soundPromptShown) {
        frameCounter += 1;
        if (frameCounter > 20)
          soundPromptShown = true;
      }
      else {
        if ((GameUtil.isLeftSoftPressed()) || (GameUtil.isFirePressed()))
        {
          game.menuState.soundOn = true;
          game.music.load("/sound.mid");
          game.music.setLooping(false);
          game.music.play();
          startPhase(1);
          BaseLayer.clearKeys();
        }
        else if (GameUtil.isRightSoftPressed())
        {
          game.menuState.soundOn = false;
          startPhase(1);
          BaseLayer.clearKeys();
        }
      }
      break;
    case 1:
      frameCounter += 1;
      // After the last animTable row the game moves to state 1; both branches set the menu state
      // to 2.
      if (frameCounter >= animTable.length) {
        game.setState(1, -1);

        if (game.menuState.soundOn) {
          if (game.music != null) {
            game.music.release();
            game.music.load("/0_slgmode.mid");
            game.music.setLooping(true);
          }

          game.music.play();
          game.menuState.state = 2;
        } else {
          game.menuState.soundOn = false;
          game.menuState.state = 2;
        }
      }
      break;
    }
  }

  public final void draw(Graphics paramGraphics)
  {
    // Clears the screen to black before either phase is drawn.
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    switch (phase) {
    case 0:
      // Anchor 17, TOP | HCENTER, places each logo centered at its top edge, with the second logo
      // 10 pixels below the first; the sound icon uses 33, BOTTOM | HCENTER, on the screen's
      // bottom edge.
      paramGraphics.drawImage(gameLogos[0], GameUtil.screenWidth >> 1, 0, 17);

      paramGraphics.drawImage(gameLogos[1], GameUtil.screenWidth >> 1, gameLogos[0].getHeight() + 10, 17);

      if (soundPromptShown) {
        paramGraphics.drawImage(soundIcon, GameUtil.screenWidth >> 1, GameUtil.screenHeight, 33);
      }
      break;
    case 1:
      // Anchor 3 centers the background; the logos use 6, VCENTER | LEFT, at each slot's x plus
      // its offset.
      paramGraphics.drawImage(background, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1, 3);

      if (animTable[frameCounter][1] != -1) {
        paramGraphics.drawImage(logoImages[animTable[frameCounter][1]], logoXPositions[0] + animTable[frameCounter][0], GameUtil.screenHeight >> 1, 6);
      }

      if (animTable[frameCounter][3] != -1) {
        paramGraphics.drawImage(logoImages[animTable[frameCounter][3]], logoXPositions[1] + animTable[frameCounter][2], GameUtil.screenHeight >> 1, 6);
      }

      if (animTable[frameCounter][5] != -1)
        paramGraphics.drawImage(logoImages[animTable[frameCounter][5]], logoXPositions[2] + animTable[frameCounter][4], GameUtil.screenHeight >> 1, 6);
      break;
    }
  }

  public final void show()
  {
  }

  public final void hide()
  {
  }

  public final void pause()
  {
  }

  public final void resume()
  {
  }

  public final void reset()
  {
  }

  /**
   * Drops every image reference so the images can be collected; load must be called again before
   * drawing.
   */
  public final void unload()
  {
    if (gameLogos != null) {
      for (int i = 0; i < gameLogos.length; i++) {
        gameLogos[i] = null;
      }
    }
    gameLogos = null;
    soundIcon = null;
    background = null;
    if (logoImages != null)
      for (int j = 0; j < logoImages.length; j++)
        logoImages[j] = null;
    logoImages = null;
  }
}
