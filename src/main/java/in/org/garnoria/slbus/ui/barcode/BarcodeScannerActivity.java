/*
 * Does all its work in onCreate. It takes one picture, copies its pixels into a ZXing luminance
 * source, binarizes them and decodes a QR code. When decoding succeeds, it starts
 * RegisterDeviceActivity with the decoded text and the forwarded "email", then finishes. When
 * anything fails, it shows a dialog whose dismissal finishes the activity.
 */
package in.org.garnoria.slbus.ui.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.garnoria.apps.ui.DialogUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.ui.BaseActivity;
import in.org.garnoria.slbus.ui.RegisterDeviceActivity;
import stubs.camera.Camera;

/**
 * Reads a controller's code from the QR picture the camera takes and opens RegisterDeviceActivity
 * with it ("device_list") and the user's "email".
 */
public class BarcodeScannerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = null;
		try {
			Bitmap picture = Camera.takePicture(this);
			// One int per pixel with a row stride equal to the width, so a 640 by 480 picture
			// fills 307200 entries.
			int[] pixels = new int[picture.getWidth() * picture.getHeight()];
			picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
			RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
			code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (code == null) {
			DialogUtils.showAlertDialog(this, "QR code", "No QR code found, please try again.", "OK",
					R.drawable.default_error, (obj, status) -> finish());
			return;
		}
		Intent intent = new Intent(this, RegisterDeviceActivity.class);
		intent.putExtra("email", getIntent().getStringExtra("email"));
		// The single decoded code is passed as a one-element array under "device_list".
		intent.putExtra("device_list", new String[]{code});
		startActivity(intent);
		finish();
	}
}
