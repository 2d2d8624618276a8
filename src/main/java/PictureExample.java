import java.applet.Applet;
import java.io.File;

// Example: does the game's part with Picture, on an Applet hosted by the stand-in AppletHost.
// Arguments: folder sheet cellWidth cellHeight columns rows shareNum
final class PictureExample {

public static void main(String[] args) throws Exception {
		Applet applet = new Applet();
		applet.setStub(new AppletHost(new File(args[0])));
		Picture.init(applet);
		int index = Picture.create(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]),
				Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]));
		System.out.println("index=" + index + " err=" + Picture.err);
		Picture.debugOut();
		if (!Picture.err) {
			Picture picture = Picture.get(index);
			for (int n = 0; n < picture.getNum(); n++) {
				picture.createRotImagePlain(n);
				picture.createRotImage(n);
			}
			System.out.println("rotated w=" + picture.getRotWidth() + ",h=" + picture.getRotHeight());
		}
		Picture.release();
	}
}
