package tw.com.ralvavel.its.android.event.domain;

/**
 * An image kept in DatabaseHelper; the bytes are null when none is kept.
 */
public class ImageHelper {
    private byte[] imageByteArray;

    public byte[] getImageByteArray() {
        return imageByteArray;
    }

    public void setImageByteArray(byte[] imageByteArray) {
        this.imageByteArray = imageByteArray;
    }
}
