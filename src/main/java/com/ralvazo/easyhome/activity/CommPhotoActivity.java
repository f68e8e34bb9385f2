/*
 * Lets the caller get one picture from the camera or the gallery, then either sends it through the
 * system crop screen or returns its Uri, and finishes. The launching Intent's extras choose the
 * folder ("path_photo"), whether to crop ("userCrop") and whether to skip the chooser dialog and
 * open the camera at once ("camera"). Control runs from onCreate through FromCamera or FromAlbum,
 * comes back in onActivityResult, and goes on to nextFunction and, when cropping, to the CROP
 * round trip. pictureName is shared between FromCamera and onActivityResult and is saved across
 * recreation. Any cancel or failure ends the activity without calling setResult.
 */
package com.ralvazo.easyhome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommPhotoActivity extends Activity {
	// 用来标识请求照相功能的activity
	public static final int PHOTO_FROM_CAMERA = 2;
	// 用来标识请求gallery的activity
	public static final int PHOTO_FROM_ALBUM = 1;
	// 用来裁剪的activity
	public static final int CROP = 3;
	// 拍照时获取的文件名字
	private String pictureName;

	// 公共文字
	public static final String CAPTURE = "相机拍摄";
	public static final String ALBUM = "手机相册";
	public static final String CANCEL = "取消";
	public static final String PHOTO_UPLOAD = "上传图片";
	public static final String PHOTO_UPLOADING = "正在上传图片...";

	/**
	 * Appended as-is to the external storage root, so the caller must give a leading separator:
	 * "/photos" gives "<root>/photos".
	 */
	public String PATH_PHOTO;
	
	public boolean userCrop = true;//是否使用裁剪功能
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The activity can be recreated while the camera is in front, so restoring the name
			// lets the camera branch of onActivityResult find the same file again.
			pictureName = savedInstanceState.getString("pictureName");
		}
		// The launching Intent must carry extras. Missing booleans read as false, so the true
		// default of userCrop is overwritten unless the caller sets it.
		PATH_PHOTO=getIntent().getExtras().getString("path_photo");
		userCrop = getIntent().getExtras().getBoolean("userCrop");
		boolean directCamera = getIntent().getExtras().getBoolean("camera");
		if (directCamera) {
			FromCamera();
		} else {
			Dialog dialog = this.showPhotoDialog(this, PHOTO_UPLOAD,
					dialogClick);
			// Without this listener, closing the chooser by back or an outside touch would leave
			// an empty activity open.
			dialog.setOnDismissListener(listener);
			dialog.show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pictureName", pictureName);
	}

	/**
	 * 当该对话框被关闭且没有触发本身界面的选择按钮时，设置此界面等同于CANCEL事件
	 */
	DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// hasSet is still false only when no item was picked, so a plain dismissal counts as
			// cancel. The negative button finishes on its own.
			if (!hasSet) {
				finish();
			}
		}
	};

	private boolean hasSet = false;// 是否已选择了拍照或相册

	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index in the items array built in showPhotoDialog: 0 is CAPTURE and 1
			// is ALBUM.
			if (which == 0) {
				FromCamera();
			} else if (1 == which) {
				FromAlbum();
			}
			dialog.dismiss();
			hasSet = true;
		}
	};

	/**
	 * 从相册获取照片
	 */
	private void FromAlbum() {
		Intent getImage = new Intent(Intent.ACTION_PICK, null);
		// The picked image comes back as a content Uri in data.getData().
		getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(getImage, PHOTO_FROM_ALBUM);
	}

	/**
	 * 从照相机获取图片
	 */
	private void FromCamera() {
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		pictureName = getDatetimeFileName(".jpg");
		File file = getFile(pictureName);
		// getFile returns null when external storage is not mounted, so the activity ends with no
		// result.
		if (file == null) {
			finish();
			return;
		}
		// With EXTRA_OUTPUT the camera writes to this file, so onActivityResult rebuilds the path
		// from pictureName rather than reading data.
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		startActivityForResult(cameraintent, PHOTO_FROM_CAMERA);
	}

	/**
	 * 结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (PHOTO_FROM_ALBUM == requestCode) {
				Uri uri = data.getData();
				nextFunction(uri);
			} else if (PHOTO_FROM_CAMERA == requestCode) {
				// This gives the same path only while PATH_PHOTO and pictureName are unchanged
				// since FromCamera.
				Uri uri = Uri.fromFile(getFile(pictureName));
				nextFunction(uri);
			} else if (CROP == requestCode) {
				// With return-data set, the cropped bitmap comes back inside data, which is passed
				// to the caller unchanged.
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		} else {
			finish();
		}
	}

	private void nextFunction(Uri uri) {
		if (userCrop) {
			startPhotoZoom(uri);
		} else {
			// With no crop, the caller reads "BitmapUri": a content Uri for an album pick, a file
			// Uri for a camera shot.
			setResult(Activity.RESULT_OK, new Intent().putExtra("BitmapUri", uri));
			finish();
		}
	}

	/**
	 * 获取文件
	 */
	private File getFile(String fileName) {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File father = new File(path + PATH_PHOTO);
			// Creates every missing parent folder; its return value is not checked.
			father.mkdirs();
			file = new File(father, fileName);
		}
		return file;
	}

	/**
	 * 缩放裁剪
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// crop为true是设置再开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);

		// Asks the crop screen to put the bitmap itself in its result Intent rather than writing a
		// file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP);

	}

	public String getDatetimeFileName(String suffix) {
		// 取系统的当前时间
		Date currentTime = new Date(System.currentTimeMillis());
		// 设置时间显示格式
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss");
		// 将当前时间格式化为字符串
		String dateTime = formatter.format(currentTime);

		return dateTime + suffix;
	}

	public Dialog showPhotoDialog(Context context, String title,
			DialogInterface.OnClickListener dialogClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(new String[] { CAPTURE, ALBUM }, dialogClick);
		// The cancel button finishes directly rather than going through the dismiss listener.
		builder.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		return builder.create();
	}
}
