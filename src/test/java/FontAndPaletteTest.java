/*
 * Starts the packaged game once and checks its text font and its palette swap through reflection.
 * The font tests call wrapping, height and drawing methods on the game's own font_text. The
 * palette test builds a 2x2 indexed PNG whose 128 entries are all zero, and a 384-byte palette
 * whose entry 0 is 0x123456. It puts both into slots 0 and 1 of the game's static Resources.files,
 * asks replaceImagePalette for the image and reads back one pixel. It restores both slots
 * afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's font wrapping text as the speech boxes, dialogs and captions do, and an image whose
 * palette is swapped for another, run on the live game.
 */
public class FontAndPaletteTest
{
	static Object font;

	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
		font = Emulator.get(Emulator.game(), "font_text");
	}

	static int lines(String s, int width) throws Exception
	{
		return (Integer)Emulator.call(font, "GetSubstringWrappedNumLines", s, 0, s.length(), width, 0, 0, 0, 2);
	}

	@Test(timeout = 10000)
	public void wordTooWideAfterABreakMarkIsWrapped() throws Exception
	{
		// A word of 30 W's cannot fit in 100 pixels, so it must itself be split over lines.
		assertTrue(lines("aaa}WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW", 100) > 2);
	}

	@Test
	public void heightCountsTheLinesOfEachNewline() throws Exception
	{
		String s = "one\ntwo\nthree";
		// Each line is expected to take the font height plus the 2 passed as the last argument.
		int h = (Integer)Emulator.call(font, "GetHeight") + 2;
		assertEquals(3, lines(s, 300));
		assertEquals(3 * h, Emulator.call(font, "GetSubstringWrappedHeight", s, 0, s.length(), 300, 2));
	}

	@Test
	public void lineWithNothingThatFitsIsDrawnEmpty() throws Exception
	{
		// At width 1 no character fits; the test passes if the call returns without throwing.
		Emulator.call(font, "DrawSubstringWrapped", "abc", 0, 3, 1, 0, 0, 0, 2, -1, -1);
	}

	@Test
	public void paletteOf128ColoursIsSwapped() throws Exception
	{
		byte[] grey = new byte[128];
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 128, grey, grey, grey)), "png", png);
		byte[] pal = new byte[128 * 3];
		pal[0] = 0x12;
		pal[1] = 0x34;
		pal[2] = 0x56;
		byte[][] files = (byte[][])Emulator.getStatic("Resources", "files");
		byte[] old0 = files[0], old1 = files[1];
		try
		{
			files[0] = png.toByteArray();
			files[1] = pal;
			Image img = (Image)Emulator.type("Resources").getMethod("replaceImagePalette", int.class, int.class).invoke(null, 0, 1);
			assertNotNull(img);
			int[] rgb = new int[1];
			// Every pixel holds index 0, so pixel (0,0) shows the new entry 0.
			img.getRGB(rgb, 0, 1, 0, 0, 1, 1);
			assertEquals(0x123456, rgb[0] & 0xFFFFFF);
		}
		finally
		{
			files[0] = old0;
			files[1] = old1;
		}
	}
}
