/*
 * Runs a screen that creates or edits a takeout record made of photos plus a name, phone, address,
 * QQ number and a rated review. The intent's "flag" extra picks add or update mode. Photos come
 * from the camera or the gallery through onActivityResult and are copied into imgSavePath. They
 * are tracked by file name in mArrayListPath, which setPhoto draws into the grid. Saving writes
 * the CusBean through CusQuery and then uploads it on a background thread, either at once on Wi‑Fi
 * or after a mobile-data prompt, and hands the bean back to the caller with setResult.
 */
package cn.com.telrinex.takeout.zmy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MyGridView;
import android.view.MyRatingBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.comm.EditTextEx;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbeans.CusBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.UploadUtil;
import cn.com.telrinex.takeout.zutil.getdata.CusQuery;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomAddImageActivity extends BaseActivity {

	/**
	 * Starts as a blank bean and is replaced by the intent's bean in update mode. An empty name
	 * marks a record that has never been saved, which both save and onDestroy check.
	 */
	private CusBean mBean;
	private Intent mIntent;
	/**
	 * Either "add" or "update"; onCreate finishes the screen for any other value.
	 */
	private String sflag;
	private RelativeLayout mLayoutAddPhoto;
	/**
	 * Bare file names relative to imgSavePath, in the same order as the grid, so a grid position
	 * indexes this list directly.
	 */
	private ArrayList<String> mArrayListPath;
	private MyGridView myGridView;
	/**
	 * The dialog handlers compare the chosen entry against these exact strings, so any text change
	 * must be made in both places.
	 */
	private String[] menus = new String[] { "查看图片", "删除图片" };
	private String[] photoMenus = new String[] { "拍照", "相册" };
	private EditText mEditTextName;
	private EditText mEditTextPhone;
	private EditText mEditTextAddress;
	private EditText mEditTextQQ;
	private EditTextEx mEditTextEx;

	public String imgSavePath;// 图片缓存路径
	public String camerSavePath;
	public SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Target file for the camera app, set by callCamer and read back in onActivityResult once the
	 * camera returns.
	 */
	private String saveFilePath;
	private MyRatingBar myRatingBar;
	private TextView nameTextView;

	@Override
	public void setLayoutID() {
		this.layoutId = R.layout.takeout_my_takeout_add;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A blank bean makes getName() return "" rather than null, which save and onDestroy rely
		// on in add mode.
		this.mBean = new CusBean(0, "", "", "", "", "", "", "", "", "", "", "");
		mIntent = getIntent();
		imgSavePath = ActivityUtil.getCamerImagePath();
		camerSavePath = ActivityUtil.getCamerSaveTempPath();
		mArrayListPath = new ArrayList<String>();

		File imgSaveDir = new File(imgSavePath);
		if (!imgSaveDir.exists()) {
			imgSaveDir.mkdirs();
		}
		File camerSaveDir = new File(camerSavePath);
		if (!camerSaveDir.exists()) {
			camerSaveDir.mkdirs();
		}
		// The camera's file path outlives a recreation while the camera app is open.
		if (savedInstanceState != null) {
			saveFilePath = savedInstanceState.getString("saveFilePath");
		}
		sflag = mIntent.getStringExtra("flag");
		// Both runAdd and runShow call initWidget first, so the views exist before setPhoto below
		// uses the grid.
		if (sflag.equals("add")) {
			runAdd();
		} else if (sflag.equals("update")) {
			runShow();
		} else {
			finish();
		}
		// The photos taken before a recreation (the screen turned, or the camera app open) stay.
		if (savedInstanceState != null && savedInstanceState.getStringArrayList("paths") != null) {
			// The restored list replaces the one runShow built from the bean, so photos added or
			// removed before recreation are kept.
			mArrayListPath = savedInstanceState.getStringArrayList("paths");
			setPhoto();
		}

	}

	/**
	 * Decodes every listed file at 120 by 120 and replaces the grid's whole bitmap set, so it must
	 * be called after each add or remove.
	 */
	private void setPhoto() {
		ArrayList<Bitmap> mArrayListBitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < this.mArrayListPath.size(); i++) {
			Bitmap mBitmap = ImageUtil.getImage(imgSavePath + "/" + mArrayListPath.get(i), 120, 120);
			mArrayListBitmaps.add(mBitmap);
		}
		this.myGridView.setImageBitmaps(mArrayListBitmaps);
	}

	private void runAdd() {
		initWidget(true);
		this.nameTextView.setText("新增外卖单");
		// Add mode opens the photo-source dialog at once, because a record needs at least one
		// photo.
		showAddDialog();
	}

	private void runShow() {
		initWidget(false);
		this.nameTextView.setText("修改外卖单");
		mBean = (CusBean) this.mIntent.getSerializableExtra("bean");
		// The bean's context holds the photo list as one string, which save rebuilds from the list
		// with getStringByList.
		this.mArrayListPath = CusQuery.getListByString(mBean.getContext(), mArrayListPath);

		this.mEditTextName.setText(this.mBean.getName());
		this.mEditTextPhone.setText(this.mBean.getPhone());
		this.mEditTextAddress.setText(this.mBean.getAddress() == null ? "" : this.mBean.getAddress());
		this.mEditTextQQ.setText(this.mBean.getOther2() == null ? "" : this.mBean.getOther2());

		String dpText = this.mBean.getOther3();

		// An empty review shows the default rating of 3. Otherwise the part before the first "=="
		// is the rating and the rest is the text.
		if (dpText == null || dpText.length() == 0) {
			this.myRatingBar.setRating(3);
		} else {
			// The limit of 2 keeps later separators in the text, so "4.0==a==b" gives rating 4.0
			// and review "a==b".
			String[] dpTexts = dpText.split("==", 2);
			float dpNum = Float.parseFloat(dpTexts[0]);
			this.mEditTextEx.setText(dpTexts[1]);
			this.myRatingBar.setRating(dpNum);
		}
		setPhoto();

	}

	/**
	 * Wires the save button to save(true), binds every view and fills the QQ field from settings.
	 * The stored text "null" counts as no saved QQ.
	 */
	private void initWidget(boolean isAdd) {
		this.setRightButtonMode("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(true);
			}
		}, -1);
		this.myRatingBar = (MyRatingBar) findViewById(R.id.takeout_my_takeout_add_ratingbar);
		this.nameTextView = (TextView) findViewById(R.id.takeout_my_main_add_textview);
		this.mLayoutAddPhoto = (RelativeLayout) findViewById(R.id.takeout_my_takeout_add_photoLayout);
		this.mLayoutAddPhoto.setOnClickListener(mClickListener);
		this.myGridView = (MyGridView) findViewById(R.id.takeout_my_takeout_add_gridView);
		this.myGridView.setOnItemListener(mItemClickListener);
		this.mEditTextEx = (EditTextEx) findViewById(R.id.takeout_my_takeout_add_edittext);
		this.mEditTextName = (EditText) findViewById(R.id.takeout_my_takeout_add_editName);
		this.mEditTextPhone = (EditText) findViewById(R.id.takeout_my_takeout_add_editPhone);
		this.mEditTextAddress = (EditText) findViewById(R.id.takeout_my_takeout_add_editAddress);
		this.mEditTextQQ = (EditText) findViewById(R.id.takeout_my_takeout_add_editQQ);
		String qq = ActivityUtil.readSetting(this, "qq");
		if (!qq.equals("null")) {
			this.mEditTextQQ.setText(qq);
		}
		this.mEditTextAddress.setOnFocusChangeListener(mFocusChangeListener);
		this.mEditTextName.setOnFocusChangeListener(mFocusChangeListener);
		this.mEditTextPhone.setOnFocusChangeListener(mFocusChangeListener);
		this.mEditTextQQ.setOnFocusChangeListener(mFocusChangeListener);
	}

	/**
	 * Clears the placeholder while an empty field has focus and restores it when focus leaves.
	 * Fields that already hold text keep their hint unchanged.
	 */
	View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText mEditText = (EditText) v;
			if (mEditText.getText().toString().trim().length() == 0) {
				mEditText.setHint(hasFocus ? "" : "点击此处输入");
			}
		}
	};

	private void showAddDialog() {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setTitle("请选择添加方式");
		mBuilder.setItems(this.photoMenus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String photoMenu = photoMenus[which];
				if (photoMenu.equals("拍照")) {
					callCamer();
				} else if (photoMenu.equals("相册")) {
					callImage();
				}
			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();

	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.takeout_my_takeout_add_photoLayout) {
				// Blocks the add dialog once five photos are listed.
				if (mArrayListPath.size() >= 5) {
					comm.showToast("拍摄照片数不能超过5张");
				} else {
					showAddDialog();
				}
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			showItemMenu(position);
		}
	};

	/**
	 * The position selects the file in mArrayListPath, and both view and delete act on that name.
	 */
	private void showItemMenu(final int position) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setItems(this.menus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String menu = menus[which];
				final String img = mArrayListPath.get(position);
				if (menu.equals("查看图片")) {
					ActivityUtil.openImage(new File(imgSavePath + "/" + img), CustomAddImageActivity.this, comm);
				} else if (menu.equals("删除图片")) {
					boolean isDel = false;
					// In update mode the file stays on disk and only leaves the list. Removing the
					// last photo instead asks to delete the whole record, because a record must
					// keep at least one image.
					if (sflag.equals("update")) {
						isDel = true;
						if (mArrayListPath.size() == 1) {
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(CustomAddImageActivity.this);
							mBuilder.setIcon(android.R.drawable.ic_dialog_info);
							mBuilder.setTitle("确认删除");
							mBuilder.setMessage("这是唯一的一张图片,删除后将自动删除本记录.");
							mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									del();
								}
							});
							mBuilder.setNegativeButton("取消", null);
							mBuilder.create().show();
							return;
						}
					} else {
						// In add mode the file is deleted at once, and it leaves the list only if
						// that deletion succeeded.
						isDel = CusQuery.delImage(img);
					}
					if (isDel) {
						mArrayListPath.remove(img);
						setPhoto();
					} else {
						comm.showToast("删除失败");
					}
				}
			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();
	}

	/**
	 * With isUp true, from the save button, a QQ number is required and the record is uploaded
	 * after saving. With isUp false, from the QQ dialog's cancel, the check is skipped and the
	 * record is only saved locally before the screen exits. With no photos, an unsaved record gets
	 * a toast and a saved one is deleted.
	 */
	private void save(boolean isUp) {
		if (mArrayListPath.size() == 0) {
			if (this.mBean.getName().length() == 0) {
				comm.showToast("请先添加外卖单");
			} else {
				del();
			}

		} else {
			String name = this.mEditTextName.getText().toString().trim();
			String phone = this.mEditTextPhone.getText().toString().trim();
			if (name.length() == 0) {
				// A blank name falls back to the first photo's file name without ".jpg", so
				// "x.jpg" becomes "x".
				name = mArrayListPath.get(0).replace(".jpg", "");
			}
			String address = this.mEditTextAddress.getText().toString().trim();
			String qq = this.mEditTextQQ.getText().toString().trim();
			// A QQ of under five characters stops an upload save. An empty field opens
			// showQQDialog and something like "1234" gets a toast. The save(false) path skips this
			// check.
			if (qq.length() < 5 && isUp) {
				if (qq.length() == 0) {
					showQQDialog();
				} else {
					comm.showToast("QQ号不合法");
				}
				return;
			}
			String imgContext = CusQuery.getStringByList(mArrayListPath);
			String name_ = this.mBean.getName();
			String phone_ = this.mBean.getPhone();
			String imgContect_ = this.mBean.getContext();
			String qq_ = this.mBean.getOther2();
			String dp = this.mEditTextEx.getText();
			if (dp.length() > 0) {
				// Stored as rating, "==" and text, so 4.5 with "good" becomes "4.5==good", the
				// form runShow splits. An empty review stays "" and stores no rating.
				dp = this.myRatingBar.getRating() + "==" + dp;
			}
			// The change check must run before the bean is overwritten below, since it compares
			// the form, address and review included, against the values last saved.
			boolean isHaveUpdae = false;
			if (name != null && name.length() > 0) {
				if (name.equals(name_) && phone.equals(phone_) && imgContext.equals(imgContect_) && qq.equals(qq_)
						&& address.equals(this.mBean.getAddress()) && dp.equals(this.mBean.getOther3())) {
					isHaveUpdae = false;
				} else {
					isHaveUpdae = true;
				}
			}

			mBean.setName(name);
			mBean.setPhone(phone);
			// Other1 takes the app's current local address, or "空" when that is empty.
			mBean.setOther1(App.app.mLocalBean.getLocalAddress().length() == 0 ? "空" : App.app.mLocalBean.getLocalAddress());
			mBean.setAddress(address);
			mBean.setOther2(qq);
			mBean.setOther3(dp);
			// Dx is the save time in epoch milliseconds, kept as text.
			mBean.setDx(new Date().getTime() + "");

			if (sflag.equals("add")) {
				mBean.setContext(imgContext);
				if (CusQuery.addData(this, comm, mBean)) {
					// 保存QQ
					ActivityUtil.saveSetting(this, "qq", qq);
					if (isUp) {
						if (HttpPostGetUitl.isWifi(this)) {
							upNow(true);
						} else {
							showMobileNetDialog(true);
						}
					} else {
						comm.showToast("已本地保存");
						exit();
					}
				} else {
					comm.showToast("保存失败");
				}
			} else {
				// An update is written if something changed or Other4 is not "1". Since upNow sets
				// Other4 to "1" only after a successful upload, an unchanged record that was never
				// uploaded can still be saved and sent again.
				if (isHaveUpdae || !this.mBean.getOther4().equals("1")) {
					if (CusQuery.updateData(mBean, mArrayListPath)) {
						// 保存QQ
						ActivityUtil.saveSetting(this, "qq", qq);
						if (isUp) {
							if (HttpPostGetUitl.isWifi(this)) {
								upNow(true);
							} else {
								showMobileNetDialog(true);
							}
						} else {
							comm.showToast("已本地保存");
							exit();
						}
					} else {
						comm.showToast("保存失败");
					}
				} else {
					comm.showToast("当前没有更新可保存");
				}
			}
		}
	}

	// 输入qq号
	private void showQQDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setTitle("提示");
		mBuilder.setMessage("感谢您上传外卖单,请留下您的QQ号,以便我们通过客服QQ联系您");
		mBuilder.setPositiveButton("确定", null);
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				save(false);
			}
		});
		mBuilder.create().show();
	}

	// 删除
	private void del() {
		// Only a successful delete returns flag "del" to the caller and closes the screen. On
		// failure the screen stays open with no message.
		if (CusQuery.delete(mBean)) {
			comm.showToast("删除成功");
			Intent mIntent = getIntent();
			mIntent.putExtra("bean", mBean);
			mIntent.putExtra("flag", "del");
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}

	/**
	 * Returns the saved bean to the caller, with the mode it was opened in.
	 */
	private void exit() {
		Intent mIntent = getIntent();
		mIntent.putExtra("bean", mBean);
		mIntent.putExtra("flag", this.sflag);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CAMERREQUESTCODE is the camera and IMAGEREQUESTCODE the gallery.
		if (resultCode == RESULT_OK) {
			if (requestCode == ActivityUtil.CAMERREQUESTCODE) {
				// saveFilePath survives recreation through onSaveInstanceState, so it is still set
				// here if the activity was rebuilt while the camera was open.
				File saveFile = new File(saveFilePath);
				if (saveFile.exists()) {
					String tempFile = this.imgSavePath + "/" + saveFile.getName();
					// Writes a re-encoded copy into imgSavePath under the camera file's name. Only
					// when that succeeds is the temporary camera file deleted and the name listed.
					if (ImageUtil.getImage(saveFile.getAbsolutePath(), tempFile, 1024, 85)) {
						saveFile.delete(); // 删除源文件
						mArrayListPath.add(saveFile.getName());
						setPhoto();
					}
				} else {
					comm.showToast("操作失败");
				}
			} else if (requestCode == ActivityUtil.IMAGEREQUESTCODE) {
				try {
					Uri originalUri = data.getData(); // 获得图片的uri
					String path = ImageUtil.getPath(originalUri, this);
					// Gallery picks get a new timestamp name in imgSavePath, so the source file is
					// left untouched.
					String tempFile = this.imgSavePath + "/" + mDateFormat.format(new Date()) + ".jpg";
					File imgFile = new File(tempFile);
					if (ImageUtil.getImage(path, tempFile, 1024, 85)) {
						mArrayListPath.add(imgFile.getName());
						setPhoto();
					}
				} catch (Exception e) {
					// Any failure here, including missing result data or an unresolvable path,
					// ends in the same toast.
					comm.showToast("操作失败");
				}
			}
		}
	}

	private void callCamer() {
		// The file name is fixed before the camera starts because the camera writes straight to
		// it, and onActivityResult looks for it there.
		saveFilePath = this.camerSavePath + "/" + mDateFormat.format(new Date()) + ".jpg";
		File saveFile = new File(saveFilePath);
		ActivityUtil.openCamer(this, saveFile, ActivityUtil.CAMERREQUESTCODE, comm);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are read back in onCreate after a recreation.
		outState.putString("saveFilePath", saveFilePath);
		outState.putStringArrayList("paths", mArrayListPath);
	}

	private void callImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The picked image's Uri arrives in onActivityResult under IMAGEREQUESTCODE.
		startActivityForResult(intent, ActivityUtil.IMAGEREQUESTCODE);
	}

	@Override
	protected void onDestroy() {
		// An empty bean name means the record was never saved, so every image taken in this screen
		// is deleted. Otherwise only images not listed in the saved context are deleted. A screen
		// that is only recreated, not closed, keeps them for the next one.
		if (isFinishing()) {
			if (mBean.getName().trim().length() == 0) {
				CusQuery.delAllImage(this.mArrayListPath);
			} else {
				CusQuery.delAllImage(CusQuery.getNoSaveImage(mBean.getContext(), mArrayListPath));
			}
		}
		super.onDestroy();
	}

	private void showMobileNetDialog(final boolean isExit) {
		// Builds the size part of the prompt. With no size text the message simply asks whether to
		// upload.
		String upSizeString = UploadUtil.getUpSize(mBean);
		if (upSizeString.length() == 0) {
			upSizeString = "";
		} else {
			upSizeString = "继续上传将消耗您" + upSizeString + "流量，";
		}

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("消息");
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setMessage("检测到您当前使用移动网络，" + upSizeString + "是否确定上传");
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				upNow(isExit);
			}
		});
		// Cancelling keeps the local save, and it closes the screen only when the caller asked to
		// exit.
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityUtil.showMessage("上传取消，已保存至本地");
				if (isExit)
					exit();
			}
		});
		mBuilder.create().show();
	}

	// 开始上传
	private void upNow(final boolean isExit) {
		showProgressBar(true);
		comm.showToast("正在上传，请耐心等待片刻");
		App.addBackRunThreads(new Runnable() {
			@Override
			public void run() {
				final boolean isUp = UploadUtil.upFile(mBean, App.app.comm, CustomAddImageActivity.this);
				App.app.appMainHandler.post(new Runnable() {
					@Override
					public void run() {
						showProgressBar(false);
						if (isUp) {
							comm.showToast("保存成功，该外卖单已上传至服务器。");
							// Marking Other4 as "1" is what lets a later unchanged save be refused
							// in save.
							mBean.setOther4("1");
							// Writes the uploaded mark through the name-keyed updateData call, so
							// the record is marked as uploaded in storage.
							CusQuery.updateData(mBean.getName());

						} else {
							comm.showToast("上传失败，该外卖单已保存至本地。");
						}
						if (isExit)
							exit();
					}
				});
			}
		});
	}

}
