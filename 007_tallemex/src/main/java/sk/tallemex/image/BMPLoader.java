package sk.tallemex.image;

/**
 * Reads the pixels of a Windows BMP file held in a byte array.
 */
public class BMPLoader {

	/**
	 * File header and info header of a BMP file.
	 */
	public static class BitmapHeader {
		/** offset of the pixel data from the start of the file */
		public int nbitsoffset;
		public int nwidth;
		/** height in pixels; the rows are stored bottom-up when the stored height is positive */
		public int nheight;
		public boolean topDown;
		public int nbitcount;
		public int ncompression;

		/**
		 * Reads the headers and returns the position just after them.
		 */
		public int read(byte[] data) {
			nbitsoffset = readInt(data, 10);
			int size = readInt(data, 14);
			nwidth = readInt(data, 18);
			nheight = readInt(data, 22);
			topDown = nheight < 0;
			nheight = Math.abs(nheight);
			nbitcount = readShort(data, 28);
			ncompression = readInt(data, 30);
			return 14 + size;
		}
	}

	private static int readShort(byte[] data, int pos) {
		return (data[pos] & 0xff) | ((data[pos + 1] & 0xff) << 8);
	}

	private static int readInt(byte[] data, int pos) {
		return readShort(data, pos) | (readShort(data, pos + 2) << 16);
	}

	/**
	 * Pixels of a 1 bit per pixel bitmap as [row][column], top row first; each value is the
	 * palette index (0 or 1). pos is the position returned by BitmapHeader.read, used when the
	 * header gives no offset of the pixel data.
	 */
	public static byte[][] readMap1(byte[] data, BitmapHeader bh, int pos) {
		int start = bh.nbitsoffset > 0 ? bh.nbitsoffset : pos + 8; // after the two palette entries
		// every row is padded to a multiple of 4 bytes
		int rowSize = ((bh.nwidth + 31) / 32) * 4;
		byte[][] map = new byte[bh.nheight][bh.nwidth];
		for (int y = 0; y < bh.nheight; y++) {
			int row = start + (bh.topDown ? y : bh.nheight - 1 - y) * rowSize;
			for (int x = 0; x < bh.nwidth; x++)
				map[y][x] = (byte) ((data[row + x / 8] >> (7 - x % 8)) & 1);
		}
		return map;
	}
}
