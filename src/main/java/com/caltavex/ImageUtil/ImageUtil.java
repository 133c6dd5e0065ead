/*
 * Loads image files into Android bitmaps, then rescales, tiles or grids them, and can write a
 * bitmap out as a JPEG file. zoomImage decodes one file, scales it with a matrix and passes the
 * result to savePic. The mergeImageCustom overloads form a chain: the one-argument form derives a
 * grid layout and a row-major draw order, the three-argument form checks its arguments, and
 * mergeImageCustomP decodes each file twice, first to size the canvas and then to draw it.
 * merge4ImagesToSingle draws up to four images into a padded two-by-two grid on a white
 * background.
 */
package com.caltavex.ImageUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;

import com.caltavex.DataStructure.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ImageUtil {
    
	/**
	 * Writes only when external storage reports mounted, and otherwise returns without writing;
	 * every IO failure is printed rather than thrown, so the caller gets no sign of success.
	 */
	public static void savePic(Bitmap photo,String targetFileName)
	{
		// 首先保存图片
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			
			File file = new File(targetFileName);
			
			// File.delete removes only an empty directory, so a non-empty one stays and the stream
			// below then fails.
			if (file.isDirectory()) {//如果是目录
				file.delete();

			}
			
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}//创建文件
			}
			
			try (FileOutputStream fos = new FileOutputStream(targetFileName)) {
				photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);//将Bitmap资源压缩存储
				fos.flush();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	


	/**
	 * Returns false for null paths, non-positive sizes or a file that cannot be decoded, and true
	 * otherwise, even when savePic skips the write.
	 */
	public static boolean zoomImage(String imagePath, String targetPath,
			int targetWidth, int targetHeight) {

		if (imagePath == null || targetPath == null || targetWidth <= 0
				|| targetHeight <= 0)
			return false;

		Bitmap tmp = BitmapFactory.decodeFile(imagePath);
		if (tmp == null)
			return false;
		Matrix m = new Matrix();

		// The two factors are independent, so the aspect ratio is not kept: a 400x200 source
		// scaled to 200x200 gives sw 0.5 and sh 1.0.
		float sw = ((float) targetWidth / tmp.getWidth());
		float sh = ((float) targetHeight / tmp.getHeight());
		m.setScale(sw, sh);
		Bitmap newb = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(),
				tmp.getHeight(), m, true);
		// At the source's own size createBitmap hands back tmp itself, which is still to be saved.
		if (newb != tmp)
			tmp.recycle();

		savePic(newb, targetPath);

		return true;

	}
	
	
	/**
	 * Every row is sized by the first row's length, and the tiles decoded here are used only for
	 * their sizes, because the overload decodes the files again to draw them.
	 */
	public static Bitmap mergeImageCustom(String[][] bitmaps) throws Exception{
		if(bitmaps==null||bitmaps.length<=0||bitmaps[0]==null||bitmaps[0].length<=0) throw new NullPointerException("filePaths is null");
		@SuppressWarnings("unchecked")
		Pair<Integer,Integer>[][] position=new Pair[bitmaps.length][bitmaps[0].length];
		int[][] xindex=new int[bitmaps.length][bitmaps[0].length];
		Bitmap[][] tmpBitmap=new Bitmap[bitmaps.length][bitmaps[0].length];	
		
		// The counter runs row-major, so by default tiles are drawn in array order.
		int tmpIndex=0;
		for(int i=0;i<bitmaps.length;i++)
		{
			for(int j=0;j<bitmaps[i].length;j++)
			{
				xindex[i][j]=tmpIndex++;
				tmpBitmap[i][j]=BitmapFactory.decodeFile(bitmaps[i][j]);
				
				Pair<Integer,Integer> tmpPair=new Pair<Integer, Integer>();
				
				// The first value is x, summed over the widths of earlier rows at the same column
				// index, and the second is y, summed over earlier columns of the same row, so each
				// array row becomes a vertical strip: with 100x50 tiles, [1][0] lands at (100,0)
				// and [0][1] at (0,50).
				if(i==0)
					tmpPair.setFirst(0);
				else
					tmpPair.setFirst(position[i-1][j].getFirst()+tmpBitmap[i-1][j].getWidth());
				
				if(j==0)
					tmpPair.setSecond(0);
				else
					tmpPair.setSecond(position[i][j-1].getSecond()+tmpBitmap[i][j-1].getHeight());
				
				position[i][j]=tmpPair;
			}
			
		}
		
		// Recycled only now, as later tiles read the widths and heights of earlier ones.
		for(int i=0;i<bitmaps.length;i++)
			for(int j=0;j<bitmaps[i].length;j++)
				tmpBitmap[i][j].recycle();
		
		return ImageUtil.mergeImageCustom(bitmaps, position, xindex);
		
	}
	
	/**
	 * @param bitmaps 各个小位图文件名
	 * @param position 各个小位图的绘制坐标
	 * @param xindex 位图绘制顺序
	 * @return 合图完成后的Bitmap对象
	 */
	public static Bitmap mergeImageCustom(String[][] bitmaps,Pair<Integer,Integer>[][] position,int[][] xindex) throws Exception{
		if(bitmaps==null||bitmaps.length<=0||bitmaps[0]==null||bitmaps[0].length<=0) throw new NullPointerException("filePaths is null");
		
		// Paths and xindex rows are checked here, but position is passed through unchecked.
		for(int i=0;i<bitmaps.length;i++){
			if(bitmaps[i]==null) throw new NullPointerException("filePaths is null at row "+i);
			for(int j=0;j<bitmaps[i].length;j++){
				if(bitmaps[i][j]==null) throw new NullPointerException("filePaths is null at row "+i+" column "+j);
			}
		}
		if(xindex==null) throw new NullPointerException("xindex is null");
		for(int i=0;i<xindex.length;i++){
			if(xindex[i]==null||xindex[i].length==0)
				throw new NullPointerException("xindex is null at row "+i);
		}
		
		return mergeImageCustomP(bitmaps, position, xindex);
		
	}
	
	public static Bitmap mergeImageCustomP(String[][] bitmaps,Pair<Integer,Integer>[][] position,int[][] xindex) throws Exception{
		TreeMap<Integer,Pair<Integer,Integer>> drawMap=new TreeMap<Integer, Pair<Integer,Integer>>();
		Bitmap retBitmap;
		int width=0,height=0;
		
		Iterator<Map.Entry<Integer, Pair<Integer, Integer>>> itr;
		
		for(int i=0;i<xindex.length;i++)
			for(int j=0;j<xindex[i].length;j++)
			{
				// A taken order value is bumped upward until free, which changes the caller's
				// array: {{0,0}} ends up as {{0,1}}, and the second tile is drawn over the first.
				while(drawMap.containsKey(xindex[i][j]))
					xindex[i][j]++;
				
				Bitmap tmpBitmap=BitmapFactory.decodeFile(bitmaps[i][j]);
				// The canvas extent is the largest position plus tile size, so a two-by-two grid
				// of 100x50 tiles yields 200x100.
				if(position[i][j].getFirst()+tmpBitmap.getWidth()>width) width=position[i][j].getFirst()+tmpBitmap.getWidth();
				if(position[i][j].getSecond()+tmpBitmap.getHeight()>height) height=position[i][j].getSecond()+tmpBitmap.getHeight();
				drawMap.put(xindex[i][j],new Pair<Integer, Integer>(i,j));
	
				tmpBitmap.recycle();
			}
		
		retBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas retCanvas=new Canvas(retBitmap);
		
		// TreeMap iterates keys in ascending order, so lower order values are drawn first and
		// higher ones cover them where tiles overlap.
		itr=drawMap.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<Integer, Pair<Integer,Integer>> entry=itr.next();
			int x=entry.getValue().getFirst(),y=entry.getValue().getSecond();
			Bitmap tmpBitmap=BitmapFactory.decodeFile(bitmaps[x][y]);
			retCanvas.drawBitmap(tmpBitmap, position[x][y].getFirst(), position[x][y].getSecond(), null);
			tmpBitmap.recycle();
		}
		
		return retBitmap;
		
	}
	
	/**
	 * 合并四张等大的图片
	 * 注意：若某图片路径为空，则返回null
	 * 四张图片参数顺序:  0  1
	 *           		 2  3
	 * @param filePaths 图片文件路径
	 * @param pad 图片四边的padding
	 * @return 合图完成后的Bitmap对象
	 */
	public static Bitmap merge4ImagesToSingle(String[] filePaths,int pad) {

		if (filePaths == null || filePaths.length == 0)
			return null;
		
		int width=-1;
		int height=-1;
		Bitmap targetBitmap = null;
		Canvas retCanvas=null;
		
		for (int i=0;i<filePaths.length;i++) {
			
			// A null or undecodable path at any index returns null and discards what was already
			// drawn.
			if (filePaths[i] == null)
				return null;

			Bitmap tmpBitmap = BitmapFactory.decodeFile(filePaths[i]);
			if (tmpBitmap == null)
				return null;
			
			// The first image fixes the cell size, and later images are drawn at their own size
			// without scaling.
			if(width<=-1){
				width=tmpBitmap.getWidth();
				height=tmpBitmap.getHeight();
			
				// With a width of 100 and pad 10, the canvas is 230 wide and image 1 starts at
				// x=120.
				targetBitmap=Bitmap.createBitmap((width+pad)*2+pad, (height+pad)*2+pad, Bitmap.Config.ARGB_8888);
				retCanvas = new Canvas(targetBitmap);
				retCanvas.drawColor(Color.WHITE);
			}
			
			switch(i){
			case 0:
				retCanvas.drawBitmap(tmpBitmap, pad, pad, null);
				break;
			case 1:
				retCanvas.drawBitmap(tmpBitmap, width+pad*2, pad, null);
				break;
			case 2:
				retCanvas.drawBitmap(tmpBitmap, pad, height+pad*2, null);
				break;
			case 3:
				retCanvas.drawBitmap(tmpBitmap, width+pad*2, height+pad*2, null);
				break;
			// Indexes past 3 are decoded and recycled but never drawn, and with fewer than four
			// paths the remaining cells stay white.
			default:
				break;
			}
			
			tmpBitmap.recycle();
			
		}
		
		return targetBitmap;
		
	}
	
}
