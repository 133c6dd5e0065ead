package com.caltavex.ImageUtil;

import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The library's example, playing an app's part:
 * mvn -q test -Dtest=ImageUtilExample -Dimages=a.png,b.png,c.png,d.png -Dout=some/folder
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilExample {
	
	@Test
	public void run() throws Exception {
		// The device's part: its external storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		
		String[] images=System.getProperty("images").split(",");
		File out=new File(System.getProperty("out"));
		out.mkdirs();
		
		String grid=new File(out, "grid.jpg").getPath();
		ImageUtil.savePic(ImageUtil.merge4ImagesToSingle(images, 10), grid);
		print(grid);
		
		String custom=new File(out, "custom.jpg").getPath();
		ImageUtil.savePic(ImageUtil.mergeImageCustom(new String[][]{{images[0],images[1]},{images[2],images[3]}}), custom);
		print(custom);
		
		String zoomed=new File(out, "zoomed.jpg").getPath();
		ImageUtil.zoomImage(images[0], zoomed, 100, 100);
		print(zoomed);
	}
	
	// Prints the size of the file as written, read back from its header.
	private static void print(String path) {
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path, options);
		System.out.println(path+" "+options.outWidth+"x"+options.outHeight+", "+new File(path).length()+" bytes");
	}
	
}
