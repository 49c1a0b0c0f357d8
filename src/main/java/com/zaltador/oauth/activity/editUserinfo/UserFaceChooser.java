/*
 * Extends the base image chooser with one extra menu entry, "system default". Choosing it opens a
 * grid of preset face names. Camera and gallery results are cropped to a square of
 * App.BigFaceSize. Picking a preset loads its big image from the app's SD card folder and passes
 * the name and bitmap to the listener set by showChoseModeDialog. Camera shots get a PNG file
 * named by timestamp under savePhotoPath.
 */
package com.zaltador.oauth.activity.editUserinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaltador.oauth.App;
import com.zaltador.oauth.util.CommonUtil;
import com.zaltador.oauth.util.SDCardFileUtil;
import com.zaltador.oauth.util.Util;

import java.io.File;

public class UserFaceChooser extends ImageChoser {

	public interface OnChooseUserImageListener {
		void onChosed(String fileName, Bitmap bitmap);
	}

	private AlertDialog userfaceDialog;
	private GridView gridView;
	private OnChooseUserImageListener listener;
	private Context ctx;
	public UserFaceChooser(Activity act) {
		super(act);
		// The added entry is the one onDialogExternalItemClick answers by opening the preset grid.
		super.addItem("系统默认");
		super.setZoomParams(App.BigFaceSize, App.BigFaceSize, 1, 1);
		this.ctx = act;
	}
	
	@Override
	void onFinalize() {
		if (gridView != null) {
			gridView.setAdapter(null);
		}
		gridView = null;
		listener = null;
		userfaceDialog = null;
	}
	
	@Override
	Uri getTakePhotoOutputUri() {
		// Names the file to the second, for example yyyyMMdd_HHmmss plus ".png"; a second shot in
		// the same second replaces the first file.
		String fileName = CommonUtil.getCurrentTime("yyyyMMdd_HHmmss");
		newPhotoName = new StringBuilder(String.valueOf(fileName)).append(".png").toString();
		File tempFile = new File(savePhotoPath,newPhotoName);
		File tempDir = new File(savePhotoPath);
		// Creates the folder first, so the camera can write to the returned Uri.
		if(!tempDir.exists())
		{
			tempDir.mkdirs();
		}
		if(tempFile.exists())
		{
			tempFile.delete();
		}
		return Uri.fromFile(tempFile);
	}

	public void showChoseModeDialog(OnChooseUserImageListener listener) {
		// Must be set before the dialog shows, since showDefaultUserFace does nothing when the
		// listener is null.
		this.listener = listener;
		this.showChoserDialog();
	}

	@Override
	String getDialogTitle() {
		return "请选择图片";
	}
	
	@Override
	void onDialogExternalItemClick(DialogInterface dialog, int item) {
		showDefaultUserFace();
	}

	protected void showDefaultUserFace() {
		if(listener != null) {
			userfaceDialog = initDialog("选择你喜欢的头像", UserFaceImg.ImgNames,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							String faceImgName = (String) parent.getAdapter()
									.getItem(position);
							// The adapter returns null for an out-of-range position, so the
							// listener is skipped, but the dialog is still closed.
							if (faceImgName != null && listener != null) {
								Bitmap face = onDefaultImageChosed(faceImgName);
								listener.onChosed(faceImgName, face);
							}
							userfaceDialog.dismiss();
						}
					});
			userfaceDialog.show();
		}
	}

	protected Bitmap onDefaultImageChosed(String filename) {
		try {
			// Reads from SD card path + "UserFace/Big/", the same folder UserFaceLoader uses for
			// Big faces; returns null if the file is absent or reading fails, and that null goes
			// to the listener.
			String path = new StringBuilder().append(SDCardFileUtil.getAppSdCardPath()).append("UserFace/").append("Big/").append(filename).toString();
			File file = new File(path);
			if (file.exists()) {
				return BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	private AlertDialog initDialog(String title, String[] face_paths,AdapterView.OnItemClickListener listener) {
		// Thumbnails come from a Big-type loader with its memory cache turned off.
		UserFaceDialogAdapter adapter = new UserFaceDialogAdapter(parentActtivity);
		adapter.setDataArray(face_paths);
		return initView(title, adapter, listener);
	}

	private AlertDialog initView(String title, UserFaceDialogAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(parentActtivity);
		// The grid is kept in a field so onFinalize can detach its adapter later.
		View view = inflater.inflate(Util.getIdByReflection(ctx, "layout", "square_user_face_chooser_view"), null);
		gridView = (GridView) view.findViewById(Util.getIdByReflection(ctx, "id", "gridView"));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(listener);
		return (new AlertDialog.Builder(parentActtivity)).setTitle(title).setView(view).create();
	}
}
