package stubs.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the phone's camera (a device): "taking a picture" reads the picture file named by
 * the system property slbus.camera.picture (default stubs/camera/controller-qr.png).
 */
public class Camera {
	public static Bitmap takePicture(Context context) {
		return BitmapFactory.decodeFile(System.getProperty("slbus.camera.picture", "stubs/camera/controller-qr.png"));
	}
}
