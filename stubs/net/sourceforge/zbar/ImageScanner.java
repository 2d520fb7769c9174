package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar, native libzbar), not served by a
 * registry here: finds the QR code in a grey frame with the served zxing core. A density of 0
 * on either axis turns scanning off, as in ZBar; other densities are taken as given (zxing reads
 * every line).
 */
public class ImageScanner {

    private int xDensity = 1;
    private int yDensity = 1;
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int config, int value) {
        if (config == Config.X_DENSITY) {
            xDensity = value;
        } else if (config == Config.Y_DENSITY) {
            yDensity = value;
        }
    }

    /** Scans the image's crop; returns how many codes were found (their data in getResults). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        byte[] data = image.getData();
        if (xDensity <= 0 || yDensity <= 0 || data == null || !"Y800".equals(image.getFormat())
                || image.getCropWidth() == 0 || image.getCropHeight() == 0
                || data.length < image.getWidth() * image.getHeight()) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, image.getWidth(),
                image.getHeight(), image.getCropX(), image.getCropY(), image.getCropWidth(),
                image.getCropHeight(), false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results.add(new Symbol(Symbol.QRCODE, result.getText()));
        } catch (NotFoundException e) {
            return 0;
        } catch (ReaderException e) {
            return 0;
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
