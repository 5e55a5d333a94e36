// Stand-in for ZBar's scanner: decodes the luminance of the frame with ZXing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {
	private SymbolSet results = new SymbolSet();

	/** ZBar's scan density settings; ZXing reads the whole frame. */
	public void setConfig(int symbology, int config, int value) {
	}

	/** Returns the number of symbols found; they are kept for getResults(). */
	public int scanImage(Image image) {
		results = new SymbolSet();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
				image.height, 0, 0, image.width, image.height, false);
		try {
			results.add(new Symbol(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
		} catch (ReaderException e) {
			// no symbol in this frame
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
