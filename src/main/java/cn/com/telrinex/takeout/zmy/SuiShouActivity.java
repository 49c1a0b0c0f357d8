/*
 * Lets a logged-in user send a photo with a short text to a server. On opening, the screen asks
 * for camera or album, keeps a processed copy of the chosen picture in imgFile under imgSavePath,
 * and shows a preview. The submit button runs up(), which checks the two texts, then upImage(),
 * which checks the login and posts a multipart form on a background thread. Three radio buttons
 * pick the kind of subject, which sets both the name hint and the type number sent. Cancelling the
 * dialog, a cancelled or failed pick, or a successful upload ends the activity, and finish()
 * removes the processed copy.
 */
package cn.com.telrinex.takeout.zmy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.comm.EditTextEx;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

/**
 * 随手拍
 * 
 */
public class SuiShouActivity extends BaseActivity
{
	/**
	 * Dialog item labels; showAddDialog matches the tapped label against these exact strings, so a
	 * change here must be made there too.
	 */
	private String[] photoMenus = { "拍照", "相册" };
	private RadioButton mRadioButtonLeft;
	private RadioButton mRadioButtonCenter;
	private RadioButton mRadioButtonRight;
	/**
	 * 图片控件
	 */
	private ImageView mImageView;
	/**
	 * 输入内容控件 （名称）
	 */
	private EditTextEx mEditTextExName;
	/**
	 * 输入内容控件 （其他控件）
	 */
	private EditTextEx mEditTextExOther;
	/**
	 * 名称的实际输入框
	 */
	private EditText mEditText;
	/**
	 * 图片存放路径
	 */
	public String imgSavePath;
	/**
	 * Builds 14-digit timestamp file names for both camera shots and album copies, so two picks in
	 * the same second get the same name.
	 */
	public SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * 拍照存放路径
	 */
	public String camerSavePath;
	/**
	 * 图片文件
	 */
	private File imgFile;
	/**
	 * 拍照文件路径
	 */
	private String saveFilePath;
	/**
	 * Shared by all three radio buttons; it acts only for the button being checked, so the uncheck
	 * event of the previous button does not reset the hint.
	 */
	private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked)
			{
				int viewId = buttonView.getId();
				switch (viewId)
				{
				// Left, center and right ask for a shop name, a dish name and a picture caption;
				// upImage maps the same buttons to type 1, 2 and 3.
				case R.id.takeout_photo_suishou_radio_left:
					mEditText.setHint("店家名(必填)");
					break;
				case R.id.takeout_photo_suishou_radio_center:
					mEditText.setHint("菜色名(必填)");
					break;
				case R.id.takeout_photo_suishou_radio_right:
					mEditText.setHint("图片说明(必填)");
					break;
				}
			}
		}
	};

	@Override
	public void setLayoutID()
	{
		layoutId = R.layout.takeout_photo_suishou_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title bar's right button becomes the submit action, which runs up().
		setRightButtonMode("提交", mRightClickListener, -1);
		// imgSavePath holds the processed copies that are previewed and uploaded, and
		// camerSavePath holds the raw camera output; both folders are created up front so the
		// camera and the copy step can write into them.
		imgSavePath = ActivityUtil.getCamerImagePath();
		camerSavePath = comm.SDPath() + "DCIM/camer";
		File imgDir = new File(imgSavePath);
		if (!imgDir.exists())
		{
			imgDir.mkdirs();
		}
		File camerDir = new File(camerSavePath);
		if (!camerDir.exists())
		{
			camerDir.mkdirs();
		}

		mRadioButtonLeft = (RadioButton) findViewById(R.id.takeout_photo_suishou_radio_left);
		mRadioButtonCenter = (RadioButton) findViewById(R.id.takeout_photo_suishou_radio_center);
		mRadioButtonRight = (RadioButton) findViewById(R.id.takeout_photo_suishou_radio_right);
		mImageView = (ImageView) findViewById(R.id.takeout_photo_suishou_image);
		mEditTextExName = (EditTextEx) findViewById(R.id.takeout_photo_suishou_edit_name);
		mEditText = mEditTextExName.getEdittext();
		mEditTextExOther = (EditTextEx) findViewById(R.id.takeout_photo_suishou_edit_other);

		mRadioButtonLeft.setOnCheckedChangeListener(mChangeListener);
		mRadioButtonCenter.setOnCheckedChangeListener(mChangeListener);
		mRadioButtonRight.setOnCheckedChangeListener(mChangeListener);
		// Center is the default, so a user who never touches the radios sends type 2 with the
		// dish-name hint.
		mRadioButtonCenter.setChecked(true);

		// The picture source is asked for at once; the dialog cannot be dismissed with back, so
		// the user must pick a source or cancel, which closes the screen.
		showAddDialog();

	}

	private void setImageView()
	{
		// Decodes the processed copy at a 300 by 300 bound for the preview only; the file itself
		// is uploaded unchanged.
		mImageView.setImageBitmap(ImageUtil.getImage(imgFile.getPath(),
				300, 300));
	}

	private View.OnClickListener mRightClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			up();
		}
	};

	private void showAddDialog()
	{
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setTitle("请选择添加方式");
		mBuilder.setItems(photoMenus, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String s = photoMenus[which];
				if (s.equals("拍照"))
				{
					callCamer();
				}
				else if (s.equals("相册"))
				{
					callImage();
				}
			}
		});
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		mBuilder.setCancelable(false);
		AlertDialog malert = mBuilder.create();
		malert.show();
	}

	/**
	 * 拍照
	 */
	private void callCamer()
	{
		// Stored in a field because onActivityResult (request 100) reopens this path to find the
		// shot.
		saveFilePath = camerSavePath + "/"
				+ mDateFormat.format(new Date()) + ".jpg";
		File saveFile = new File(saveFilePath);
		ActivityUtil.openCamer(SuiShouActivity.this, saveFile, 100, comm);
	}

	/**
	 * 选择相册
	 */
	private void callImage()
	{
		Intent intent = new Intent();
		intent.setType("image/*"); // 只选择图片
		intent.setAction(Intent.ACTION_GET_CONTENT); // 取得相片后返回本画面
		// Request code 104 routes the returned Uri to the album branch of onActivityResult.
		startActivityForResult(intent, 104);
	}

	/**
	 * 提交
	 */
	private void up()
	{
		// Reads the inner EditText of the name field; the other field is read through
		// EditTextEx.getText, which returns a String here.
		String name = mEditText.getText().toString();
		String other = mEditTextExOther.getText();

		if (name.length() == 0)
		{

			// The same messages appear whatever the hint says. Example: "a" is rejected as too
			// simple and "ab" passes; a remark of 51 characters is rejected.
			comm.showToast("图片说明不能为空");
		}
		else if (name.length() < 2)
		{
			comm.showToast("图片说明过于简单");
		}
		else if (other.length() > 50)
		{
			comm.showToast("已超出规定字数50字");
		}
		else
		{
			upImage(name, other);
		}
	}

	/**
	 * 上传图片,图片说明
	 * 
	 * @param name
	 *            名称
	 * @param other
	 *            说明
	 */
	private void upImage(String name, String other)
	{
		// 判断是否已登陆
		if (!AccountManager.isBindAccount(this)
				|| AccountManager.getSessionId(this) == null)
		{
			// After login the result comes back with request 1 and result 2, and onActivityResult
			// then runs up() again, so the texts are checked and sent without a second tap.
			comm.showToast("请先登陆用户");
			AccountManager.startBindAccount(this);
		}
		else
		{
			// The type number follows the checked radio; the right button is the fallback, so type
			// is never left unset.
			int type;
			if (mRadioButtonLeft.isChecked())
			{
				type = 1;
			}
			else if (mRadioButtonCenter.isChecked())
			{
				type = 2;
			}
			else
			{
				type = 3;
			}

			final MultipartEntity multipartEntity = new MultipartEntity();
			String sid = AccountManager.getSessionId(App.app);
			// A null session id is sent as an empty string, so the text part is never built from
			// null.
			if (sid == null || sid.equals(""))
			{
				sid = "";
			}
			// The form fields are objectphoto (the processed file), userid and sid (both the
			// session id), type, objectname, objectremark, username and businessid. The name,
			// remark and nickname parts are UTF-8 so Chinese text survives; businessid comes from
			// the "id" extra, or -1 if the caller gave none.
			try
			{
				ContentBody cbFile = new FileBody(imgFile);
				multipartEntity.addPart("objectphoto", cbFile);
				ContentBody cbFile1 = new org.apache.http.entity.mime.content.StringBody(
						sid);
				multipartEntity.addPart("userid", cbFile1);
				ContentBody cbFile2 = new org.apache.http.entity.mime.content.StringBody(
						type+"");
				multipartEntity.addPart("type", cbFile2);
				ContentBody cbFile3 = new org.apache.http.entity.mime.content.StringBody(
						name, Charset.forName("utf-8"));
				multipartEntity.addPart("objectname", cbFile3);
				ContentBody cbFile4 = new org.apache.http.entity.mime.content.StringBody(
						other, Charset.forName("UTF-8"));
				multipartEntity.addPart("objectremark", cbFile4);
				ContentBody cbFile5 = new org.apache.http.entity.mime.content.StringBody(
						AccountManager.getNickName(this),
						Charset.forName("UTF-8"));
				multipartEntity.addPart("username", cbFile5);
				ContentBody cbFile6 = new org.apache.http.entity.mime.content.StringBody(
						sid);
				multipartEntity.addPart("sid", cbFile6);
				int id = getIntent().getIntExtra("id", -1);
				ContentBody cbFile7 = new org.apache.http.entity.mime.content.StringBody(
						id + "");
				multipartEntity.addPart("businessid", cbFile7);

			}
			catch (Exception e)
			{
				// Any exception while building the parts ends the screen rather than sending a
				// partial form.
				comm.showToast("数据异常");
				finish();
				return;
			}
			showProgressBar(true);
			comm.showToast("正在上传中...");
			
			// Writes the name, remark and type to the log before the request starts.
			ActivityUtil.printLog("随手拍_名称："+name+"_说明："+other+"_type:"+type);
			
			// The HTTP post blocks, so it runs off the main thread; multipartEntity is final so
			// the Runnable can use it.
			App.addBackRunThreads(new Runnable()
			{

				@Override
				public void run()
				{
					final String res = HttpPostGetUitl.SendMultipartFile(
							"http://waimai.takeout.example/waimai_ht/get_post2.php?cmd=convenient",
							multipartEntity, -1);

					// UI calls (progress bar, toast, finish) must run on the main thread, so the
					// result is posted back through the app's main handler.
					App.app.appMainHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							showProgressBar(false);
							// Only a response body of exactly "1" counts as success and closes the
							// screen; any other reply leaves the form open for another try.
							if(res.equals("1")){
								comm.showToast("操作成功");
								finish();
							}else{
								comm.showToast("操作失败");
							}
						}
					});
				}
			});

		}
	}

	/**
	 * 处理登陆返回、拍照和相册选择的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Login return: result 2 on request 1 with a bound account repeats the submit. This branch
		// skips the super call made in the other branch.
		if (resultCode == 2 && requestCode == 1
				&& AccountManager.isBindAccount(this))
		{// 处理登陆
			up();
		}
		else
		{
			if (resultCode == RESULT_OK)
			{
				if (requestCode == 100)
				{// 照片
					// Rebuilds the file from the path saved in callCamer; a missing file means the
					// camera wrote nothing.
					File saveFile = new File(saveFilePath);
					if (saveFile != null && saveFile.exists())
					{
						String tempFile = imgSavePath + "/"
								+ saveFile.getName();
						// ImageUtil.getImage writes the processed copy to tempFile and returns
						// false on failure; the copy keeps the camera file's name.
						if (ImageUtil.getImage(saveFile.getAbsolutePath(),
								tempFile, 1024, 85))
						{
							// The raw shot is deleted once the copy exists, so only the copy under
							// imgSavePath remains, and finish() deletes that.
							saveFile.delete();
							imgFile = new File(tempFile);
							setImageView();
						}
						else
						{
							comm.showToast("操作失败");
							finish();
						}
					}
					else
					{
						comm.showToast("操作失败");
						finish();
					}
				}
				else if (requestCode == 104)
				{// 相册
					try
					{
						// A null Intent or a Uri that ImageUtil.getPath cannot resolve throws, and
						// the catch below treats that like a failed copy.
						Uri originalUri = data.getData(); // 获得图片的uri
						String path = ImageUtil.getPath(originalUri, this);
						String tempFile = imgSavePath + "/"
								+ mDateFormat.format(new Date()) + ".jpg";
						if (ImageUtil.getImage(path, tempFile, 1024, 85))
						{
							imgFile = new File(tempFile);
							setImageView();
						}
						else
						{
							comm.showToast("操作失败");
							finish();
						}
					}
					catch (Exception e)
					{
						comm.showToast("操作失败");
						finish();
					}
				}
			}
			else
			{
				// Any result other than RESULT_OK (for example a cancelled camera or picker)
				// closes the screen, because there is no picture to send.
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Every exit goes through here, so the processed copy is always removed, whether after an
	 * upload, a cancel or an error.
	 */
	@Override
	public void finish()
	{
		try
		{
			// When no picture was chosen imgFile is still null; the empty catch absorbs that so
			// super.finish() still runs.
			if (imgFile.exists())
			{
				imgFile.delete();
			}
		}
		catch (Exception e)
		{

		}
		super.finish();
	}
}
