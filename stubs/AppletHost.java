// Stand-in for the browser or applet viewer that hosts an applet; none exists on Java 17.
// It hands an Applet the code base (a folder the caller names) and loads images from it through
// the AWT toolkit. Only the members on that path do anything; the rest are empty.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

final class AppletHost implements AppletStub, AppletContext {

	private final URL codeBase;

	AppletHost(File folder) throws MalformedURLException {
		codeBase = folder.getAbsoluteFile().toURI().toURL();
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	// A missing file gives an image whose load errors, so its size stays -1.
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	public boolean isActive() { return false; }
	public URL getDocumentBase() { return null; }
	public String getParameter(String name) { return null; }
	public void appletResize(int width, int height) { }
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
