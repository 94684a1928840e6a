/*
 * Wraps one MMAPI Player for a WAV or MIDI resource: load replaces any current player, play
 * restarts it with the chosen loop setting, stop halts it, and release closes it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
  public SoundPlayer()
  {
    player = null;
  }

  public final void load(String path)
  {
    // A missing resource keeps the previous player.
    stream = SoundPlayer.class.getResourceAsStream(path);
    if (stream == null) {
      System.out.println("媒体资源为空");
      return;
    }
    // Other extensions keep the previous MIME type.
    if (path.endsWith(".wav"))
      mimeType = "audio/X-wav";
    else if (path.endsWith(".mid")) {
      mimeType = "audio/midi";
    }
    try {
      if (player != null) {
        player.stop();
        player.close();
        player = null;
        System.gc();
      }
      // Creation errors are swallowed, leaving player null.
      player = Manager.createPlayer(stream, mimeType);
      stream = null;
    } catch (Exception e) {
    }
  }

  public final void play()
  {
    // Nothing to play when the last load found no resource or the host has no player for it.
    if (player == null)
      return;
    try
    {
      // setLoopCount is not allowed on a started player, so the player is stopped first; a loop
      // count of -1 loops forever.
      player.stop();
    }
    catch (Exception e) {
    }

    if (looping)
      player.setLoopCount(-1);
    else
      player.setLoopCount(1);
    try
    {
      player.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void stop()
  {
    if ((player != null) && 
      (player.getState() == Player.STARTED))
      try {
        player.stop();
      } catch (Exception e) {
      }
  }

  public final void setLooping(boolean loop)
  {
    if (loop)
      looping = true;
    else
      looping = false;
  }

  public final void release()
  {
    // Does nothing when no player is loaded.
    if (player == null)
      return;
    player.close();
    player = null;
  }

  private Player player = null;
  private InputStream stream = null;
  private String mimeType = null;
  private boolean looping = false;
}
