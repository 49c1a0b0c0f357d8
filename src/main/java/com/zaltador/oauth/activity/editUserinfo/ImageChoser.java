/*
 * Items 0 and 1 are fixed; items added with addItem follow and go to onDialogExternalItemClick.
 * For the camera, getTakePhotoOutputUri and savePhotoPath + newPhotoName must name the same file,
 * because the result is read back from that path, not from the Intent. setZoomParams sets both the
 * decode size and the final cut; without it the picture is passed on uncut. destory releases the
 * activity.
 */
package com.zaltador.oauth.activity.editUserinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltador.oauth.App;
import com.zaltador.oauth.util.ImageUtil;
import com.zaltador.oauth.util.SDCardFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog to get a picture: take a photo, pick one from the gallery, or one of the items a subclass
 * adds. The parent activity passes the camera or gallery result back through onActivityResult,
 * which hands the picture, cut to the zoom aspect and scaled to the zoom size, to the listener.
 */
public abstract class ImageChoser {

	public interface ImageChosedListener {
		void onResult(Bitmap photo);

		void onResult(String photoPath);
	}

	/**
	 * The parent activity must pass these request codes to onActivityResult unchanged, or the
	 * result is ignored.
	 */
	static final int REQUEST_TAKE_PHOTO = 0x31;
	static final int REQUEST_PICK_PHOTO = 0x32;

	Activity parentActtivity;
	/** Folder of the camera's photos, ending with "/"; the subclass names the file in newPhotoName. */
	String savePhotoPath = SDCardFileUtil.getAppSdCardPath() + App.TempPath;
	String newPhotoName;

	private final List<String> items = new ArrayList<String>();
	/**
	 * All four stay 0 until setZoomParams is called, and zoom then returns the picture unchanged.
	 */
	private int outX;
	private int outY;
	private int aspectX;
	private int aspectY;

	public ImageChoser(Activity act) {
		parentActtivity = act;
		items.add("拍照");
		items.add("从相册选择");
	}

	public void addItem(String item) {
		items.add(item);
	}

	public void setZoomParams(int outX, int outY, int aspectX, int aspectY) {
		this.outX = outX;
		this.outY = outY;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
	}

	public void showChoserDialog() {
		new AlertDialog.Builder(parentActtivity).setTitle(getDialogTitle())
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the position in items; 0 and 1 are the two fixed entries.
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, getTakePhotoOutputUri());
							parentActtivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
						} else if (which == 1) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							parentActtivity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
						} else {
							// The first added item arrives as which == 2.
							onDialogExternalItemClick(dialog, which);
						}
					}
				}).create().show();
	}

	/**
	 * For a RESULT_OK of the camera or gallery request; other requests are ignored.
	 */
	public void onActivityResult(int requestCode, Intent data, ImageChosedListener listener) {
		String path = null;
		if (requestCode == REQUEST_TAKE_PHOTO) {
			// The camera result is read from the stored file name, whatever data holds; the result
			// code is not checked here.
			path = savePhotoPath + newPhotoName;
		} else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// A file Uri gives its path directly; other Uris go through ImageUtil.Uri2Path.
			path = "file".equals(uri.getScheme()) ? uri.getPath() : ImageUtil.Uri2Path(parentActtivity, uri);
		}
		if (path == null) {
			return;
		}
		Bitmap photo = ImageUtil.readBitmapAutoSize(path, outX, outY);
		// When decoding fails the listener is not called at all.
		if (photo != null) {
			listener.onResult(zoom(photo));
		}
	}

	/**
	 * Cuts the middle of the photo to aspectX:aspectY, then scales it to outX by outY.
	 */
	private Bitmap zoom(Bitmap photo) {
		// Any zero or negative value skips the cut and the scale.
		if (aspectX <= 0 || aspectY <= 0 || outX <= 0 || outY <= 0) {
			return photo;
		}
		int w = photo.getWidth();
		int h = photo.getHeight();
		// For 3000x2000 at 1:1, cutW is min(3000, 2000) = 2000 and cutH is min(2000, 3000) = 2000,
		// so the crop starts at (500, 0).
		int cutW = Math.min(w, h * aspectX / aspectY);
		int cutH = Math.min(h, w * aspectY / aspectX);
		Bitmap cut = Bitmap.createBitmap(photo, (w - cutW) / 2, (h - cutH) / 2, cutW, cutH);
		return ImageUtil.zoomImage(cut, outY, outX);
	}

	public void destory() {
		onFinalize();
		// Dropping the activity lets it be freed; the chooser must not be used after this.
		parentActtivity = null;
	}

	abstract void onFinalize();

	abstract Uri getTakePhotoOutputUri();

	abstract String getDialogTitle();

	abstract void onDialogExternalItemClick(DialogInterface dialog, int item);
}
