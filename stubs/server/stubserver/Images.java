// Stand-in for the app's backend: the images it serves (placeholders, bar codes, QR codes).
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** PNG images drawn in code. */
final class Images {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private Images() {
	}

	/** A w x h image with a colour taken from name, a lighter inner frame and a diagonal. */
	static byte[] placeholder(String name, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = new Color(0x404040 | (name.hashCode() & 0xBFBFBF));
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.brighter());
		g.drawRect(w / 10, h / 10, w - w / 5, h - h / 5);
		g.drawLine(0, 0, w, h);
		g.dispose();
		return png(img);
	}

	/** A CODE_128 bar code of content, or null when there is nothing to draw. */
	static byte[] barCode(String content, int w, int h) throws IOException {
		return draw(content, BarcodeFormat.CODE_128, w, h);
	}

	/** A QR code of content, or null when there is nothing to draw. */
	static byte[] qrCode(String content, int w, int h) throws IOException {
		return draw(content, BarcodeFormat.QR_CODE, w, h);
	}

	private static byte[] draw(String content, BarcodeFormat format, int w, int h) throws IOException {
		if (content == null || content.isEmpty()) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix m;
		try {
			m = new MultiFormatWriter().encode(content, format, w, h, hints);
		} catch (WriterException | IllegalArgumentException e) {
			return null;
		}
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
