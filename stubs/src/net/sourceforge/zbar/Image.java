// Stand-in for ZBar's image: a grey (Y800) frame for ImageScanner.
package net.sourceforge.zbar;

public class Image {
	int width;
	int height;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
