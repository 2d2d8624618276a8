/*
 * Exercises Picture's sheet cutting, slot caching, error flag, both rotations and table lifetime,
 * writing PNG sheets into a temporary folder that the applet uses as its code base. Each test
 * re-runs Picture.init first, and the tests expect slots to start at 0 after it. Expected cell
 * pixels are the source colour masked with 0x00fcfcfc, which drops alpha and the two low bits of
 * each channel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs Picture as the game does: init with an Applet on the stand-in host, sheets read from its code base.
public class PictureTest {

	/**
	 * Alpha is zero so tests can OR in their own alpha byte; 0xa0, 0x50 and 0x30 are multiples of
	 * 4, so the 0xfcfcfc mask leaves this colour unchanged.
	 */
	private static final int COLOUR = 0x00a05030;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Applet applet;

	@Before
	public void initOnStandInHost() throws Exception {
		applet = new Applet();
		applet.setStub(new AppletHost(folder.getRoot()));
		Picture.init(applet);
	}

	/**
	 * Pixels go in row-major with a scan width equal to width; the file sits in the folder root
	 * because create resolves names against the code base.
	 */
	private File writeSheet(String name, int width, int height, int[] argb) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, argb, 0, width);
		File file = new File(folder.getRoot(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	private static int[] filled(int length, int argb) {
		int[] pixels = new int[length];
		Arrays.fill(pixels, argb);
		return pixels;
	}

	@Test
	public void createCutsSheetIntoMaskedCellsAtEachScale() throws Exception {
		int[] src = new int[4 * 4];
		for (int i = 0; i < src.length; i++) {
			// Each pixel gets a distinct opaque colour; the largest, 16 * 0x0f1b2d = 0xf1b2d0,
			// still fits in 24 bits, so nothing carries into alpha.
			src[i] = 0xff000000 | (i + 1) * 0x0f1b2d;
		}
		writeSheet("sheet.png", 4, 4, src);
		for (int share = 1; share <= 2; share++) {
			// Re-initialising empties the cache; otherwise the second create of sheet.png would
			// return the slot already cut at share 1.
			Picture.init(applet);
			int slot = Picture.create("sheet.png", 2, 2, 2, 2, share);
			assertEquals(0, slot);
			Picture picture = Picture.get(slot);
			assertEquals(4, picture.getNum());
			assertEquals(2 * share, picture.getWidth());
			assertEquals(2 * share, picture.getHeight());
			for (int cy = 0; cy < 2; cy++) {
				for (int cx = 0; cx < 2; cx++) {
					int[] cell = picture.getPixel(cx + cy * 2);
					for (int y = 0; y < 2 * share; y++) {
						for (int x = 0; x < 2 * share; x++) {
							// Each cell pixel repeats share times; with share 2, x = 3 reads
							// source column cx * 2 + 1.
							int source = src[(cx * 2 + x / share) + (cy * 2 + y / share) * 4];
							assertEquals(source & 0x00fcfcfc, cell[x + y * 2 * share]);
						}
					}
				}
			}
		}
	}

	@Test
	public void createReturnsCachedSlotWithoutReadingAgain() throws Exception {
		File a = writeSheet("a.png", 2, 2, filled(4, 0xff000000 | COLOUR));
		writeSheet("b.png", 2, 2, filled(4, 0xff000000 | COLOUR));
		assertEquals(0, Picture.create("a.png", 2, 2, 1, 1, 1));
		// With the file gone, getting slot 0 again shows the cache answered without a read.
		assertTrue(a.delete());
		assertEquals(0, Picture.create("a.png", 2, 2, 1, 1, 1));
		assertEquals(1, Picture.create("b.png", 2, 2, 1, 1, 1));
		assertFalse(Picture.err);
	}

	@Test
	public void createOfUnreadableFileReturnsMinusOneAndSetsErr() {
		assertEquals(-1, Picture.create("missing.png", 2, 2, 1, 1, 1));
		assertTrue(Picture.err);
	}

	@Test
	public void plainRotationMovesPixelsAndLeavesTheRestZero() throws Exception {
		// A 4x2 cell, blue with one red pixel at (3, 0).
		int[] src = filled(4 * 2, 0xff0000ff);
		src[3] = 0xffff0000;
		writeSheet("cell.png", 4, 2, src);
		Picture picture = Picture.get(Picture.create("cell.png", 4, 2, 1, 1, 1));
		picture.createRotImagePlain(0);
		assertEquals(6, picture.getRotWidth());
		assertEquals(6, picture.getRotHeight());

		// Step 0 centres the cell at offset (1, 2); step 18 is a quarter turn, so the red pixel at
		// (3, 0) lands at (4, 2) and at (3, 4).
		int[] step0 = new int[6 * 6];
		int[] step18 = new int[6 * 6];
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 4; x++) {
				int c = src[x + y * 4] & 0x00fcfcfc;
				step0[(x + 1) + (y + 2) * 6] = c;
				step18[(3 - y) + (x + 1) * 6] = c;
			}
		}
		assertArrayEquals(step0, picture.getRotPixel(0, 0));
		assertArrayEquals(step18, picture.getRotPixel(0, 18));
	}

	@Test
	public void oversampledRotationCountsAndAveragesCoveredSamples() throws Exception {
		// A 3x2 cell gives a 4x4 rotated image; at step 0 its left and right columns are half covered.
		writeSheet("cell.png", 3, 2, filled(3 * 2, 0xff000000 | COLOUR));
		Picture picture = Picture.get(Picture.create("cell.png", 3, 2, 1, 1, 1));
		picture.createRotImage(0);
		// The alpha byte counts covered samples, 4 inside and 2 on the half-covered edges, while
		// the colour stays the averaged COLOUR.
		int full = 4 << 24 | COLOUR;
		int edge = 2 << 24 | COLOUR;
		int[] expected = {
			0, 0, 0, 0,
			edge, full, full, edge,
			edge, full, full, edge,
			0, 0, 0, 0,
		};
		assertArrayEquals(expected, picture.getRotPixel(0, 0));
	}

	@Test
	public void tableWrapsIndicesReportsPicturesAndEmptiesOnRelease() throws Exception {
		writeSheet("a.png", 4, 2, filled(4 * 2, 0xff000000 | COLOUR));
		int slot = Picture.create("a.png", 2, 2, 2, 1, 1);
		// get wraps its index by MAX, giving back the same object.
		assertSame(Picture.get(slot), Picture.get(slot + Picture.MAX));
		assertEquals("a.png,n=2,w=2,h=2", Picture.get(slot).toString());
		Picture.release();
		assertNull(Picture.get(slot));
	}
}
