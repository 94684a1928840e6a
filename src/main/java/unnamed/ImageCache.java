/*
 * Loads images from bundled resources. loadImage keeps each image it loads in a Hashtable keyed by
 * resource name, so a repeated request returns the same object until clearCache empties the table.
 * getImage reads a whole resource into memory and decodes it, with no caching.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {
     public final Image loadImage(String s, int i) {
          // The key is the bare name without the leading slash, and i is not part of it, so a
          // later call with a different i returns the image cached first.
          if (cache.containsKey(s))
               return (Image) cache.get(s);
          Image image = Util.loadImageSized((new StringBuffer()).append("/").append(s).toString(), i);
          String s1 = s;
          Image image1 = image;
          if (!cache.containsKey(s1))
               cache.put(s1, image1);
          return image;
     }

     /**
      * Reads an image whose resource name has no ".png". These files hold plain PNG bytes, so the
      * palette index is not applied.
      */
     public static Image getImage(String path, int palette) {
          try {
               DataInputStream in = Util.openResource(path);
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               byte[] buffer = new byte[1024];
               // Reads in 1 KB chunks until read stops returning a positive count; decoding starts
               // only after the whole resource is in memory.
               for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
               in.close();
               byte[] data = out.toByteArray();
               return Image.createImage(data, 0, data.length);
          } catch (Exception e) {
               // Any exception while reading or decoding is logged and gives null, so callers must
               // check for null.
               System.out.println("image not loaded: " + path);
               return null;
          }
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
