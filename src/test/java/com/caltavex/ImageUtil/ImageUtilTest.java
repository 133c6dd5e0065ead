/*
 * Checks the image helpers under Robolectric by feeding them solid-color PNGs written to a
 * per-test temporary folder, then reading the results back with BitmapFactory. Each test checks
 * output sizes and samples one pixel per tile with a per-channel tolerance. It then checks how bad
 * input is answered: false, null, no file, or a NullPointerException with a set message. Storage
 * is marked mounted before every test, because savePic writes nothing otherwise.
 */
package com.caltavex.ImageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.caltavex.DataStructure.Pair;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
	
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();
	
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Writes a solid bitmap as a PNG to a fresh temporary file and returns its path, so each input
	 * decodes to exactly its color.
	 */
	private String png(int width,int height,int color) throws Exception {
		Bitmap bitmap=solid(width, height, color);
		File file=tmp.newFile();
		FileOutputStream fos=new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		return file.getPath();
	}
	
	private static Bitmap solid(int width,int height,int color) {
		Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
	
	// JPEG is lossy, so each channel may be a little off.
	private static void assertColor(int expected,Bitmap bitmap,int x,int y) {
		int actual=bitmap.getPixel(x, y);
		String message="pixel ("+x+","+y+") is #"+Integer.toHexString(actual)+", not #"+Integer.toHexString(expected);
		// Alpha is not compared, only red, green and blue, each within 8.
		assertTrue(message, Math.abs(Color.red(expected)-Color.red(actual))<=8
				&& Math.abs(Color.green(expected)-Color.green(actual))<=8
				&& Math.abs(Color.blue(expected)-Color.blue(actual))<=8);
	}
	
	private static void assertSize(int width,int height,Bitmap bitmap) {
		assertEquals(width+"x"+height, bitmap.getWidth()+"x"+bitmap.getHeight());
	}
	
	@Test
	public void savePicWritesJpegOnlyWhenMounted() throws Exception {
		File target=tmp.newFolder("photo.jpg");
		ImageUtil.savePic(solid(40, 30, Color.RED), target.getPath());
		BitmapFactory.Options options=new BitmapFactory.Options();
		Bitmap saved=BitmapFactory.decodeFile(target.getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		assertSize(40, 30, saved);
		assertColor(Color.RED, saved, 20, 15);
		
		// Once storage reads as unmounted, the same call must leave no file behind.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		File skipped=new File(tmp.getRoot(), "skipped.jpg");
		ImageUtil.savePic(solid(40, 30, Color.RED), skipped.getPath());
		assertFalse(skipped.exists());
	}
	
	@Test
	public void zoomImageScalesEachAxis() throws Exception {
		// Zooming a 200x100 source to 100x100 halves only the width, so each axis is scaled on its
		// own.
		String source=png(200, 100, Color.BLUE);
		String target=new File(tmp.getRoot(), "zoomed.jpg").getPath();
		assertTrue(ImageUtil.zoomImage(source, target, 100, 100));
		Bitmap zoomed=BitmapFactory.decodeFile(target);
		assertSize(100, 100, zoomed);
		assertColor(Color.BLUE, zoomed, 50, 50);
		
		// At the source's own size, the one bitmap is still saved.
		assertTrue(ImageUtil.zoomImage(source, target, 200, 100));
		assertSize(200, 100, BitmapFactory.decodeFile(target));
		
		// A null path, an empty file that cannot decode and a zero width each give false.
		assertFalse(ImageUtil.zoomImage(null, target, 100, 100));
		assertFalse(ImageUtil.zoomImage(tmp.newFile().getPath(), target, 100, 100));
		assertFalse(ImageUtil.zoomImage(source, target, 0, 100));
	}
	
	@Test
	public void mergeImageCustomLaysFirstIndexAlongX() throws Exception {
		// Column widths come from the first index and row heights from the second, so 10+20+30
		// gives 60 wide and 10+20 gives 30 high.
		int[] widths={10,20,30},heights={10,20};
		int[][] colors={{Color.RED,Color.GREEN},{Color.BLUE,Color.YELLOW},{Color.CYAN,Color.MAGENTA}};
		String[][] paths=new String[3][2];
		for(int i=0;i<3;i++)
			for(int j=0;j<2;j++)
				paths[i][j]=png(widths[i], heights[j], colors[i][j]);
		
		Bitmap merged=ImageUtil.mergeImageCustom(paths);
		assertSize(60, 30, merged);
		// One sample falls inside each tile: x values 5, 20 and 45 lie in the spans 0-10, 10-30
		// and 30-60.
		int[] x={5,20,45},y={5,20};
		for(int i=0;i<3;i++)
			for(int j=0;j<2;j++)
				assertColor(colors[i][j], merged, x[i], y[j]);
		
		try {
			// An empty array is reported with the same message as a null one.
			ImageUtil.mergeImageCustom(new String[0][0]);
			fail();
		} catch (NullPointerException e) {
			assertEquals("filePaths is null", e.getMessage());
		}
	}
	
	@Test
	@SuppressWarnings("unchecked")
	public void mergeImageCustomDrawsInOrderAndBumpsRepeats() throws Exception {
		String[][] paths={{png(40, 40, Color.RED)},{png(40, 40, Color.BLUE)}};
		Pair<Integer,Integer>[][] position=new Pair[][]{{new Pair<Integer,Integer>(0, 0)},{new Pair<Integer,Integer>(20, 20)}};
		
		// Two 40x40 tiles at (0,0) and (20,20) span 60x60 and overlap from 20 to 40. The higher
		// index, red's 1, is drawn last and covers (30,30).
		Bitmap merged=ImageUtil.mergeImageCustom(paths, position, new int[][]{{1},{0}});
		assertSize(60, 60, merged);
		assertColor(Color.RED, merged, 30, 30);
		assertColor(Color.BLUE, merged, 50, 50);
		
		// With equal indexes, the second is raised to 6 in the caller's array, so blue, later in
		// order, lands on top.
		int[][] xindex={{5},{5}};
		merged=ImageUtil.mergeImageCustom(paths, position, xindex);
		assertColor(Color.BLUE, merged, 30, 30);
		assertEquals(6, xindex[1][0]);
		
		try {
			ImageUtil.mergeImageCustom(new String[][]{{paths[0][0]},{null}}, position, xindex);
			fail();
		} catch (NullPointerException e) {
			assertEquals("filePaths is null at row 1 column 0", e.getMessage());
		}
		try {
			// An empty row of indexes is reported as null for that row.
			ImageUtil.mergeImageCustom(paths, position, new int[][]{{0},{}});
			fail();
		} catch (NullPointerException e) {
			assertEquals("xindex is null at row 1", e.getMessage());
		}
	}
	
	@Test
	public void merge4ImagesToSinglePadsAGrid() throws Exception {
		int[] colors={Color.RED,Color.GREEN,Color.BLUE,Color.YELLOW};
		String[] paths=new String[5];
		for(int i=0;i<4;i++)
			paths[i]=png(100, 80, colors[i]);
		paths[4]=png(100, 80, Color.BLACK);
		
		// A 10 pixel margin around and between 100x80 tiles gives 10+100+10+100+10=230 by
		// 10+80+10+80+10=190. Points (5,5) and (115,95) lie in white margins, and (219,179) is the
		// last pixel of the bottom-right tile.
		Bitmap merged=ImageUtil.merge4ImagesToSingle(paths, 10);
		assertSize(230, 190, merged);
		assertColor(Color.WHITE, merged, 5, 5);
		assertColor(Color.WHITE, merged, 115, 95);
		assertColor(Color.RED, merged, 10, 10);
		assertColor(Color.GREEN, merged, 120, 10);
		assertColor(Color.BLUE, merged, 10, 100);
		assertColor(Color.YELLOW, merged, 219, 179);
		
		// A null entry, an empty file that cannot decode or a null array each give null.
		assertNull(ImageUtil.merge4ImagesToSingle(new String[]{paths[0],null}, 10));
		assertNull(ImageUtil.merge4ImagesToSingle(new String[]{paths[0],tmp.newFile().getPath()}, 10));
		assertNull(ImageUtil.merge4ImagesToSingle(null, 10));
	}
	
}
