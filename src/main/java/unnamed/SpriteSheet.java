/*
 * Loads a sprite sheet resource as image names, then draw parts, frames and sequences. Images go
 * through a static cache shared by all sheets, keyed by name, or for linked sheets by a
 * size-prefixed key. A path containing "link" first names a resource of per-image size bytes, and
 * the sheet itself is read from the path with that marker removed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	protected DrawCommand[] parts;
	protected SpriteFrame[] frames;
	protected Sequence[] sequences;
	protected Image[] images;
	private String[] imageNames;
	private static Hashtable imageCache = new Hashtable();
    private byte[] linkData = null;
    private boolean linked;
    public String path;

	public SpriteSheet(String path, boolean useAlternate) {
		this.path = path;
		DataInputStream inputStream;
        // Example: "/hero_link01x" supplies the size bytes, then the sheet loads from "/hero_x".
        if (path.indexOf("link") != -1) {
			this.linked = true;
			inputStream = Util.openResource(path);
            try {
                // The first byte is the count of size bytes, and entry i belongs to image i of the
                // sheet.
                this.linkData = new byte[inputStream.readByte()];

                for (int i = 0; i < this.linkData.length; ++i) {
                    this.linkData[i] = inputStream.readByte();
                }
                inputStream.close();
            } catch (IOException e) {
            }

			// drop the "link" marker and the two characters after it
			path = path.substring(0, path.indexOf("link")) + path.substring(path.indexOf("link") + 6);
        }
		load(Util.openResource(path), useAlternate);
	}

	private static Image loadImage(String imagePath) {
		Image image;
		if(imageCache.containsKey(imagePath)) {
			image = (Image)imageCache.get(imagePath);
		} else {
			image = Util.loadImage("/" + imagePath);
			imageCache.put(imagePath, image);
		}
		return image;
	}

	/**
	 * Read errors are swallowed, so a damaged stream leaves later arrays null or partly filled.
	 */
	private void load(DataInputStream dataInputStream, boolean useAlternate) {
		try {
			int iCount = dataInputStream.readByte();
			this.images = new Image[iCount];
			this.imageNames = new String[iCount];

			int pCount;
			int i;
			String cacheKey;
			for(pCount = 0; pCount < iCount; ++pCount) {
				this.imageNames[pCount] = dataInputStream.readUTF();
				// With useAlternate, ".png" is appended to each name and sized loading is skipped,
				// even for linked sheets.
				if(useAlternate) {
					this.imageNames[pCount] = this.imageNames[pCount] + ".png";
				}

				if (!useAlternate && this.linked) {
					// One name loaded at two sizes keeps two separate cache entries.
					cacheKey = sizedKey(pCount);
					if (imageCache.containsKey(cacheKey)) {
						this.images[pCount] = (Image) imageCache.get(cacheKey);
					} else {
						this.images[pCount] = Util.loadImageSized("/" + this.imageNames[pCount], this.linkData[pCount]);
						imageCache.put(cacheKey, this.images[pCount]);
					}
				} else {
					this.images[pCount] = loadImage(this.imageNames[pCount]);
				}
			}

			pCount = dataInputStream.readShort();
			this.parts = new DrawCommand[pCount];

			// Parts are read before frames because SpriteFrame.load resolves its part indices
			// against this.parts.
			for(i = 0; i < pCount; ++i) {
				this.parts[i] = new DrawCommand();
				this.parts[i].read(i, dataInputStream, this);
			}

			int fCount = dataInputStream.readShort();
			this.frames = new SpriteFrame[fCount];

			for(i = 0; i < fCount; ++i) {
				this.frames[i] = new SpriteFrame();
				this.frames[i].load(i, dataInputStream, this);
			}

			int sCount = dataInputStream.readShort();
			this.sequences = new Sequence[sCount];

			for(i = 0; i < sCount; ++i) {
				this.sequences[i] = new Sequence();
				this.sequences[i].load(i, dataInputStream, this);
			}
			dataInputStream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Both the plain-name key and a linked sheet's size-prefixed key are removed; other sheets
	 * sharing the image also lose it on later lookups.
	 */
	public final void releaseImages() {
		for(int i = 0; i < this.images.length; ++i) {
			imageCache.remove(this.imageNames[i]);
			if (this.linked) {
				imageCache.remove(sizedKey(i));
			}
			this.images[i] = null;
		}
	}

	// The cache key of linked image i: its size byte, a dot and its name.
	private String sizedKey(int i) {
		// A size byte of 2 and the name "hero" give "2.hero". The byte is signed, so stored values
		// above 127 appear as negative numbers.
		return new StringBuffer().append((int)linkData[i]).append(".").append(this.imageNames[i]).toString();
	}

}
