package unnamed;

public final class CameraUtil {

   // Centres the view on the given map position
   public static void centerCamera(int x, int y) {
      GameUtil.scrollDx = x - (GameUtil.screenWidth + TileMap.getTileSize() >> 1) - GameScene.instance.map.camX;
      GameUtil.scrollDy = y - (GameUtil.screenHeight + TileMap.tileSize() >> 1) - GameScene.instance.map.camY;
   }
}
