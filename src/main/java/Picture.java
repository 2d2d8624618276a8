/*
 * Loads images through an applet, cuts each into a grid of cells enlarged by an integer factor,
 * and keeps them in a static table indexed by the number create returns. init must run first,
 * since it builds the MediaTracker and the table that create and get use. create reuses the slot
 * of an already loaded file name; otherwise it grabs the pixels and passes them to
 * setPictureSource, which cuts cells with splitPixel and sizes the rotation buffers.
 * createRotImagePlain or createRotImage then fill ROT_NUM rotated copies of one cell, which
 * getRotPixel returns.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;

//Pictureクラス
final class Picture {

/**
 * Set to true by create when a load fails; only init clears it.
 */
static boolean		err;
/**
 * Starts at 1 in init and grows by one per cell cut, so after one 4x2 sheet it is 9.
 */
private static int		loadedNum;						// 読み込んだ画像の数
private static Applet	baseApplet;
private static MediaTracker	mt;
/**
 * Slots are filled in order by create, so the first null slot ends the used part.
 */
private static Picture[]	pictureObject;

static final  int		MAX		=	16;				// クラス内で生成するオブジェクトの数
/**
 * Next slot create fills; it only grows until init resets it.
 */
private static int		pictureCounter;

private String			pictureName;

/** 切り分けた画像のピクセルデータ
*
*/
private int[][]		pixelArray;

/**各画像の回転画像
*
*/
private int[][][]		pixelRotArray;

/**回転画像の幅
*/
private int rotWidth;
/**回転画像の高さ
*/
private int rotHeight;

static final  int		ROT_NUM   =	72;				// 回転画像を作るための分割数 多いほど高品質
static final int		DEGREE	=	360;
/**
 * 360 / 72 = 5, so rotation index i stands for i * 5 degrees.
 */
static final int		ROT_PREC  =	DEGREE / ROT_NUM;
/**
 * Factor used by createRotImage for its enlarged buffers.
 */
static final int		OVR_SMP   =	2;

/**切り分けた1枚の幅
*/
private int			cellWidth;
/**切り分けた1枚の高さ
*/
private int			cellHeight;


final String getName(){
								return pictureName;
							}

/**
*　@return	切り分けた画像の数
*/
final int		getNum(){
								    // Equals xpic * ypic from setPictureSource.
								    return pixelArray.length;
								   }

final int[] getPixel(int n){
								return pixelArray[n];
							}

/**この画像の横幅を返す
* @return int型の cellWidth
*/
final	int			getWidth(){
								return cellWidth;
							}

/**この画像の高さを返す
* @return int型のcellHeight
*/
final	int			getHeight(){
								return cellHeight;
							}

/**回転画像を返す
* @return pixelRotArrayの値
*/
final int[] getRotPixel(int n, int rot){
								// rot runs from 0 to ROT_NUM - 1; the entry for n stays null until
								// a createRot method has run for that cell.
								return pixelRotArray[n][rot];
	 						}

final int getRotWidth(){
	 							 return rotWidth;
}

final int getRotHeight(){
	 							 return rotHeight;
 }


static void init(Applet baseApplet) {
		// Resets the counter and table, so entries from an earlier init are no longer reachable.
		System.out.println("Picture.init");
		Picture.baseApplet = baseApplet;
		mt = new MediaTracker(baseApplet);
		pictureObject = new Picture[MAX];
		pictureCounter = 0;
		loadedNum = 1;
		err = false;
	}

static void release() {
		System.out.println("Picture.release");
		// After this, get returns null until init runs again.
		pictureObject = null;
		System.gc();
	}

// 画像を読み込んで切り分ける。読み込み済みならその番号を返す
static int create(String fileName, int rectW, int rectH, int xpic, int ypic, int shareNum) {
		try {
			// The scan stops at the first empty slot because slots are filled in order.
			for (int n = 0; n < MAX && pictureObject[n] != null && pictureObject[n].pictureName != null; n++) {
				if (pictureObject[n].pictureName.equals(fileName)) {
					return n;
				}
			}
			System.out.println(fileName);
			Image tmpImage = baseApplet.getImage(baseApplet.getCodeBase(), fileName);
			mt.addImage(tmpImage, 0);
			// Blocks until every image added under ID 0 has loaded; all images share that ID.
			mt.waitForID(0);
			int iw = tmpImage.getWidth(null);
			int ih = tmpImage.getHeight(null);
			// Width or height is -1 when the image did not load, which leads to the exception
			// below.
			if (iw > 0 && ih > 0) {
				int[] srcPixelArray = new int[iw * ih];
				// Fills srcPixelArray row by row in default RGB form, iw ints per row.
				new PixelGrabber(tmpImage, 0, 0, iw, ih, srcPixelArray, 0, iw).grabPixels();
				tmpImage.flush();
				System.gc();
				Picture picture = new Picture(fileName);
				picture.setPictureSource(srcPixelArray, iw, ih, rectW, rectH, xpic, ypic, shareNum);
				int num = pictureCounter;
				pictureObject[num] = picture;
				pictureCounter++;
				return num;
			}
			throw new Exception("Cannot read " + fileName);
		} catch (Exception e) {
			System.out.println(fileName + "Read Error");
			e.printStackTrace();
			err = true;
			return -1;
		}
	}

static Picture get(int pictureNum) {
		if (pictureObject == null) {
			return null;
		}
		// The number wraps over the table size, so 17 reads slot 1.
		return pictureObject[pictureNum % MAX];
	}

public  Picture(String  pictureName) {
		this.pictureName = pictureName;
    }


  // ----------------------------------- 座標の回転関係 -------------------------------------

void createRotImagePlain(int n) { // 画像から回転画像作る
		// Maps each source pixel forward onto the rotated grid, truncating coordinates to whole
		// pixels.
		pixelRotArray[n] = new int[ROT_NUM][];

		for (int i = 0; i < ROT_NUM; i++) {

			int[] rotPixelArray = new int[rotWidth * rotHeight];

			for (int y = 0; y < rotHeight; y++) {
				for (int x = 0; x < rotWidth; x++) {
					// 0xffffffff marks pixels no source pixel has reached yet.
					rotPixelArray[y*rotWidth + x] = 0xffffffff;
				} // for x
			} // for y

			// For i = 18 this gives 90 degrees in radians.
			double angle = i * ROT_PREC * Math.PI / 180.0;
			for (int y = 0; y < cellHeight; y++) {
				for (int x = 0; x < cellWidth; x++) {
					// Centre uses integer division: width 32 gives 15.5.
					double tx = x - (cellWidth/2 -  .5);
					double ty = y - (cellHeight/2 - .5);
					double rx = tx * Math.cos(angle) - ty * Math.sin(angle);
					double ry = tx * Math.sin(angle) + ty * Math.cos(angle);
					// Moves the origin to the middle of the square buffer, which is 1.5 times the
					// longer side so a rotated cell fits.
					rx += rotWidth / 2;
					ry += rotHeight/ 2;
					rotPixelArray[(int)rx + ((int)ry)*rotWidth] = pixelArray[n][x + y * cellWidth];
				} // for x
			} // for y

			// スキマ埋め
			for (int y = 0; y < rotHeight; y++) {
				for (int x = 1; x < rotWidth - 1 ; x++) {
					// splitPixel clears the alpha byte, so written pixels are non-negative; an
					// unset pixel whose left and right neighbours are both positive takes the left
					// colour.
					if (rotPixelArray[x + y*rotWidth] == 0xffffffff &&
						rotPixelArray[x + y*rotWidth -1] > 0x00000000 &&
						rotPixelArray[x + y*rotWidth +1] > 0x00000000) {
						rotPixelArray[x + y*rotWidth] = rotPixelArray[x + y*rotWidth -1];
					}
				} // for x
			} // for y

			for (int y = 0; y < rotHeight; y++) {
				for (int x = 0; x < rotWidth; x++) {
					// Remaining marks become 0, which counts as empty.
					if (rotPixelArray[x + y*rotWidth] == 0xffffffff) {
						rotPixelArray[x + y*rotWidth] = 0x00000000;
					}
				}
			}

			pixelRotArray[n][i] = rotPixelArray;
		}
	}

/**
 * Same forward mapping as createRotImagePlain, done at OVR_SMP times the size and then averaged
 * back down per 2x2 block.
 */
void createRotImage(int n) { // 2倍サイズで回転してから縮小して回転画像作る
		pixelRotArray[n] = new int[ROT_NUM][];

		int pw = cellWidth  * OVR_SMP;
		int ph = cellHeight * OVR_SMP;
		int rw = rotWidth   * OVR_SMP;
		int rh = rotHeight  * OVR_SMP;
		// Both buffers are allocated once and reused for every angle.
		int[] xpic = new int[pw * ph];
		int[] xrot = new int[rw * rh];

		for (int i = 0; i < ROT_NUM; i++) {

			int[] rotPixelArray = new int[rotWidth * rotHeight];

			// 2倍のサイズに
			for (int y = 0; y < cellHeight; y++) {
				for (int x = 0; x < cellWidth; x++) {
					// The four writes fill a 2x2 block, so changing OVR_SMP also means changing
					// this expansion.
					xpic[(OVR_SMP*y)*pw+  (OVR_SMP*x) ] = pixelArray[n][x + y * cellWidth];
					xpic[(OVR_SMP*y)*pw+  (OVR_SMP*x)+1] = pixelArray[n][x + y * cellWidth];
					xpic[(OVR_SMP*y+1)*pw+(OVR_SMP*x) ] = pixelArray[n][x + y * cellWidth];
					xpic[(OVR_SMP*y+1)*pw+(OVR_SMP*x)+1] = pixelArray[n][x + y * cellWidth];
				}
			}

			for (int y = 0; y < rh; y++) {
				for (int x = 0; x < rw; x++) {
					xrot[y*rw + x] = 0xffffffff;
				} // for x
			} // for y

			// xrotを作る
			double angle = i * ROT_PREC * Math.PI / 180.0;
			for (int y = 0; y < ph; y++) {
				for (int x = 0; x < pw; x++) {
					double tx = x - (pw/2 - .5);
					double ty = y - (ph/2 - .5);
					double rx = tx * Math.cos(angle) - ty * Math.sin(angle);
					double ry = tx * Math.sin(angle) + ty * Math.cos(angle);
					rx += rw / 2;
					ry += rh/ 2;
					xrot[(int)rx + ((int)ry)*rw] = xpic[x + y * pw];
				} // for x
			} // for y

			// スキマ埋め
			for (int y = 0; y < rh; y++) {
				for (int x = 1; x < rw - 1 ; x++) {
					if ((xrot[x + y*rw]   == 0xffffffff) &&
						(xrot[x + y*rw -1]> 0x00000000 ) &&
						(xrot[x + y*rw +1]> 0x00000000 )) {
						xrot[x + y*rw] = xrot[x + y*rw -1];
					}
				} // for x
			} // for y

			for (int y = 0; y < rh; y++) {
				for (int x = 0; x < rw; x++) {
					if (xrot[x + y*rw] == 0xffffffff) {
						xrot[x + y*rw] = 0x00000000;
					}
				}
			}

			// 2x2サイズから1x1に縮小
			int cn = 0;
			int cr = 0;
			int cg = 0;
			int cb = 0;
			for (int y = 0; y < rotHeight; y++) {
				for (int x = 0; x < rotWidth; x++) {
					cr = cg = cb = cn = 0;
					// Only non-zero samples count: with c1 = 0x000a1420, c2 = 0x00141e28 and c3 =
					// c4 = 0, cn = 2 and the colour is r 15, g 25, b 36.
					int c1 = xrot[ (y*OVR_SMP) *rw+(x*OVR_SMP) ];
					int c2 = xrot[ (y*OVR_SMP) *rw+(x*OVR_SMP)+1 ];
					int c3 = xrot[ (y*OVR_SMP+1)*rw+(x*OVR_SMP) ];
					int c4 = xrot[ (y*OVR_SMP+1)*rw+(x*OVR_SMP)+1 ];
					if (c1 != 0) {
						cn ++;
						cr += (c1 & 0x00ff0000)>> 16;
						cg += (c1 & 0x0000ff00)>>  8;
						cb += (c1 & 0x000000ff);
					}
					if (c2 != 0) {
						cn ++;
						cr += (c2 & 0x00ff0000)>> 16;
						cg += (c2 & 0x0000ff00)>>  8;
						cb += (c2 & 0x000000ff);
					}
					if (c3 != 0) {
						cn ++;
						cr += (c3 & 0x00ff0000)>> 16;
						cg += (c3 & 0x0000ff00)>>  8;
						cb += (c3 & 0x000000ff);
					}
					if (c4 != 0) {
						cn ++;
						cr += (c4 & 0x00ff0000)>> 16;
						cg += (c4 & 0x0000ff00)>>  8;
						cb += (c4 & 0x000000ff);
					}

					if (cn != 0) {
						cr /= cn;
						cg /= cn;
						cb /= cn;
						// The top byte holds the sample count 1 to 4, not a 0 to 255 alpha.
						rotPixelArray[ y*rotWidth+x ] = (cn << 24) + (cr << 16) + (cg << 8) + cb;
					} else {
						rotPixelArray[ y*rotWidth+x ] = 0x00000000;
					}
				}
			}

			pixelRotArray[n][i] = rotPixelArray;
		}
	}

  // 絵の切り分けと保存
  	void setPictureSource(int[] srcPixelArray, int picW, int picH,
  							 int rectW, int rectH, int xpic, int ypic, int shareNum) {

		// Each cell is the grid rectangle enlarged shareNum times.
		this.cellWidth = rectW * shareNum;
		this.cellHeight= rectH * shareNum;
		pixelArray= new int[xpic * ypic][cellWidth * cellHeight];

		// The rotation buffer is square: a 32x16 cell gives 48x48.
		if (cellWidth >= cellHeight) {
			rotWidth = (int)(cellWidth * 1.5);
			rotHeight= (int)(cellWidth * 1.5);
		} else {
			rotWidth = (int)(cellHeight* 1.5);
			rotHeight= (int)(cellHeight* 1.5);
		}

		// Only the outer array is made here; each cell's rotations are filled by a createRot
		// method.
		pixelRotArray = new int[xpic * ypic][][];// 回転画像保存配列作成する

		for (int y = 0; y < ypic; y++) {
			for (int x = 0; x < xpic; x++) {
				// Cells are numbered row by row, index x + y * xpic.
				int[] destArray = new int[cellWidth * cellHeight];
				splitPixel(srcPixelArray, destArray, x * rectW, y * rectH,
							rectW, rectH, picW, shareNum);
				pixelArray[x + y * xpic] = destArray;
				loadedNum++;
			}
		}
	}

	// 元画像から1枚分を切り抜き、shareNum倍に拡大してコピーする
private void splitPixel(int[] srcPixelArray, int[] destArray,
							int x, int y, int width, int height,
							int limitToX, int shareNum) {
		int itr = 0;
		int imgIndex;

		// Without enlargement each row copies straight across.
		if (shareNum == 1) {
			for (int y1 = 0; y1 < height; y1++) {
				imgIndex = x + (y + y1) * limitToX;

				for (int x1 = 0; x1 < width; x1++) {
					// Clearing the alpha byte also keeps every stored pixel non-negative, which
					// the gap filling relies on.
					destArray[itr] = srcPixelArray[imgIndex] & 0x00fcfcfc;// 各色の下位2ビットを落とす
					itr++;
					imgIndex++;
				}
			}

			return;
		}

		// Each source row is emitted shareNum times and each pixel repeated shareNum times across;
		// with shareNum 2 and width 3, every output row has 6 pixels.
		for (int y1 = 0; y1 < height; y1++) {
			for (int y2 = 0; y2 < shareNum; y2++) {
				// Reset for each repeat so the same source row is read again.
				imgIndex = x + (y + y1) * limitToX;

				for (int x1 = 0; x1 < width; x1++) {
					for (int x2 = 0; x2 < shareNum; x2++) {
						destArray[itr] = srcPixelArray[imgIndex] & 0x00fcfcfc;
						itr++;
					}
					imgIndex++;
				}
			}
		}
	}


	// 絵のステータス
public  String  toString(){

	StringBuffer s = new StringBuffer();
	s.append(pictureName);
	// Reports the cell count and the enlarged cell size.
	s.append(",n=" + pixelArray.length);
	s.append(",w=" + cellWidth);
	s.append(",h=" + cellHeight);
	return s.toString();
}

	// デバッグ用関数
static final void debugOut(){
	// The table is null before init and after release.
	if (pictureObject == null) {
		return;
	}
	System.out.println("Picture.debugOut");
	for (int i = 0; i < pictureObject.length; i++) {
		if (pictureObject[i] != null) {
			System.out.println(pictureObject[i]);
		}
	}
}


}
