package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Caches images by name, so each resource is loaded once until clearCache is called.
 */
public abstract class ImageCache {
     /**
      * A hit returns the cached image regardless of the size i. The size only matters for the
      * first load of a name.
      */
     public final Image getImage(String s, int i) {
          if (cache.containsKey(s))
               return (Image) cache.get(s);
          Image image = MathUtil.loadImageSized((new StringBuffer()).append("/").append(s).toString(), i);
          String s1 = s;
          Image image1 = image;
          if (!cache.containsKey(s1))
               cache.put(s1, image1);
          return image;
     }

     public void clearCache() {
          if (cache != null)
               cache.clear();
     }

     public ImageCache() {
          cache = new Hashtable();
     }

     private Hashtable cache;
}
