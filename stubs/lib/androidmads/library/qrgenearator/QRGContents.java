// Stand-in for the QR generator library's class of this name, written for this project.
package androidmads.library.qrgenearator;

public class QRGContents {

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
