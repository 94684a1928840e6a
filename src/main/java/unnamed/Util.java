package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Shared helpers for random numbers, string splitting, image and resource loading, and simple
 * geometry.
 */
public class Util {
	private static Random random = new Random();
	/**
	 * Set on the first openResource call.
	 */
	private static Class resourceClass;
	
	/**
	 * 取随机数
	 *
	 * @return int
	 */
	public static int randomAbs() {
		return Math.abs(random.nextInt());
	}
	
	/**
	 * 取随机数
	 *
	 * @param val int
	 * @return int
	 */
	public static int randomInt(int val) {
		// val must be positive, and zero throws ArithmeticException; the result lies in 0..val-1.
		return randomAbs() % val;
	}
	
	/**
	 * 取随机数
	 *
	 * @param val1 int
	 * @param val2 int
	 * @return int
	 */
	public static int randomRange(int val1, int val2) {
		// Both bounds are inclusive: randomRange(3, 5) yields 3, 4 or 5.
		return randomAbs() % (val2 - val1 + 1) + val1;
	}
	
	/**
	 * 分割字符串
	 *
	 * @param src String
	 * @param sign String
	 * @return String[]
	 */
	public static String[] split(String src, String sign) {
		// Splits on every occurrence of sign. Adjacent or trailing separators give empty strings:
		// "a,,b," split by "," gives ["a", "", "b", ""].
		int value = 0;
		Vector vector = new Vector();
		String[] str = null;
		int begin = 0;
		value = src.indexOf(sign);
		// sign must not be empty: indexOf would keep returning begin and the loop would not end.
		while (value < src.length() && value != -1) {
			vector.addElement(src.substring(begin, value));
			begin = value + sign.length();
			value = src.indexOf(sign, begin);
		}
		// The text after the last separator is always added, so a src with no separator yields a
		// one-element array.
		vector.addElement(src.substring(begin));
		str = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			str[i] = (String)vector.elementAt(i);
		}
		return str;
	}
	
	/**
	 * 加载图片
	 *
	 * @param resource String
	 * @return Image
	 */
	public static Image loadImage(String resource) {
		Image image = null;
		// Only names ending in ".png" are read directly. Other names go through ImageCache. A
		// failed read returns null, so callers must check for it.
		if (resource.endsWith(".png")) {
			try {
				image = Image.createImage(resource);
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		else {
			image = ImageCache.getImage(resource, 0);
		}
		return image;
	}
	
	/**
	 * 加载图片
	 *
	 * @param resource String
	 * @param intW int
	 * @return Image
	 */
	public static Image loadImageSized(String resource,int intW) {
		String strPatch = resource;
		// The ".png" suffix is stripped because ImageCache is keyed by the bare name.
		if(resource.endsWith(".png"))
			strPatch = resource.substring(0,resource.indexOf(".png"));
		Image image = ImageCache.getImage(strPatch,intW);
		return image;
	}

	/**
	 * 打开资源
	 *
	 * @param file String
	 * @return DataInputStream
	 */
	public static DataInputStream openResource(String file) {
		// The class used for resource lookup is resolved once and then cached.
		return new DataInputStream( (resourceClass == null ? resourceClass =
									 loadClass("unnamed.Util") : resourceClass).
									getResourceAsStream(file));
	}
	
	/**
	 * 两个矩形是否重叠
	 * @param x1
	 * @param y1
	 * @param width1
	 * @param height1
	 * @param x2
	 * @param y2
	 * @param width2
	 * @param height2
	 * @return
	 */
	public static boolean rectsOverlap(int x1, int y1, int width1, int height1,
									   int x2, int y2, int width2, int height2) {
		// Compares the distance between centres with half the summed sizes, so rectangles whose
		// edges touch count as overlapping. For example, (0,0,10,10) and (10,0,10,10) have centres
		// 10 apart against a limit of 10, which overlaps.
		int xDis = Math.abs(x1 + (width1 >> 1) - (x2 + (width2 >> 1)));
		int yDis = Math.abs(y1 + (height1 >> 1) - (y2 + (height2 >> 1)));
		// Halving with >> 1 rounds down, so for odd sizes the test is off by up to a pixel.
		return xDis <= (width1 + width2) >> 1 &&
			yDis <= (height1 + height2) >> 1;
	}
	
	/**
	 * 随机多少率
	 * @param chance
	 * @return
	 */
	public static boolean randomChance(int chance) {
		// Returns true about once in chance calls; chance must be non-zero.
		if (Util.randomAbs() % chance == 0)
			return true;
		return false;
	}
	
	/**
	 * Integer square root computed bit by bit, rounded down: isqrt(10) is 3 and isqrt(16) is 4.
	 */
	public static final long isqrt(long i) {
		long temp, result = 0;
		// The mask starts at bit 62 and moves down two bits a step. A negative i never passes the
		// test below, so it returns 0.
		long mask = (long) 0x1 << 62;
		while (mask > 0) {
			temp = result + mask;
			if (i >= temp) {
				result = (result >> 1) + mask;
				i -= temp;
			}
			else
				result >>= 1;
			mask >>= 2;
		}
		return result;
	}
	
	/**
	 * Euclidean distance rounded down: (0,0) to (3,4) gives 5.
	 */
	public static int distance(int x1,int y1,int x2,int y2) {
		// The sum of squares is an int and must stay below 2^31; along one axis alone that allows
		// a difference up to 46340.
		return (int)isqrt( (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
	
	/**
	 * 加载类
	 *
	 * @param name String
	 * @return Class
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex) {
			// The checked ClassNotFoundException becomes an Error, so openResource declares no
			// exception.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
