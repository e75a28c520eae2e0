package stubs.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the phone's camera (a device): "taking a picture" reads the picture file named by
 * the system property slbus.camera.picture (default stubs/camera/controller-qr.png); null when
 * there is none.
 */
public class Camera {
	public static Bitmap takePicture(Context context) {
		try (InputStream in = new FileInputStream(System.getProperty("slbus.camera.picture", "stubs/camera/controller-qr.png"))) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
