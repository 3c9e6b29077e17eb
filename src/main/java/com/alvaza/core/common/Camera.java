/*
 * Runs photo and video capture for a hybrid bridge. It starts camera, gallery and crop activities
 * through an IBrideManager, then turns the resulting image into a Base64 string. A single shared
 * instance carries the working file between calls in mWebViewCarmeraTempFileUri, mPhotoFile and
 * mCurrentPhotoPath, so takePhoto or getPhotoSelectedFromGalleryData must run before cropImage,
 * getTempFilePath or getUploadCameraData. Each public step takes an older-SDK branch or an SDK 24+
 * branch. Below 24 a camera capture goes to a plain file URI. From 24 it goes to a FileProvider
 * content URI, and the readable path is kept in mCurrentPhotoPath.
 */
package com.alvaza.core.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alvaza.core.R;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.IBrideManager;
import com.alvaza.core.hybrid.bridges.camera.cordova.BuildHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Camera
{
	private static final String TAG = "KEMP " + Camera.class.getSimpleName();
	/**
	 * Bit flags for the camaraMask argument. Only the CameraMask_Gallery and CameraMask_Video bits
	 * are tested here, and Photo and CameraUpload are zero. So a mask of 0 means take a photo with
	 * the camera, and 0x10002 means pick a video from the gallery.
	 */
	public static final int CameraMask_Photo = 0x0;
	public static final int CameraMask_Capture = 0x1;
	public static final int CameraMask_Gallery = 0x2;
	public static final int CameraMask_CameraUpload = 0x0;
	public static final int CameraMask_Video = 0x10000;
	public static final int CameraMask_CameraBase64 = 0x100;

	/**
	 * Request codes passed to startActivityForResult, so the result handler can tell a camera
	 * capture, a gallery pick and a crop apart.
	 */
	public static final int RequestID_CaptureFromCamera = 4096;
	public static final int RequestID_CaptureFromGallery = 4097;
	public static final int RequestID_CropFromCamera = 4098;

	/**
	 * Folder under the external storage root, and the name prefix, for capture and crop files,
	 * giving names like Kemp/tmp_<millis>.jpg.
	 */
	private static final String DirName = "Kemp";
	private static final String TempFileHeaderName = "tmp_";

	/**
	 * Created on the first getInstance call; every caller shares its fields.
	 */
	private static Camera mInstance = null;

	/**
	 * The current working file: the capture target, the rotated gallery copy or the crop output.
	 * Gallery copies and captures below SDK 24 use file URIs; captures and crops from SDK 24 use
	 * FileProvider content URIs.
	 */
	private Uri mWebViewCarmeraTempFileUri;

	/**
	 * Photo file named by the SDK 24+ photo capture; the SDK 24+ crop reuses its name for the crop
	 * output.
	 */
	private File mPhotoFile;

	/**
	 * Filesystem path of the latest name from createImageFile, or of the gallery copy when no name
	 * was set yet; getTempFile reads it.
	 */
	private String mCurrentPhotoPath;

	/**
	 * BuildConfig APPLICATION_ID looked up at capture or crop time, used to form the FileProvider
	 * authority.
	 */
	private String applicationId;

	/**
	 * Gives the path part of the working URI; a NullPointerException results if no capture or pick
	 * has set it yet.
	 */
	public String getTempFilePath(){
		return mWebViewCarmeraTempFileUri.getPath();
	}

	private Camera()
	{
	}
	
	/**
	 * Makes the shared instance on the first call and returns that same instance afterwards.
	 */
	public static Camera getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new Camera();
		}
		
		return mInstance;
	}

	/**
	 * Dispatches on SDK level 24, the level from which the capture target is shared as a
	 * FileProvider content URI.
	 */
	public void takePhoto(int camaraMask, Bridge callBridge, IBrideManager manager){
		if (Build.VERSION.SDK_INT < 24) {
			takePhotoOldSDK(camaraMask,  callBridge,  manager);
		} else {
			takePhotoNougatSDK(camaraMask,  callBridge,  manager);
		}
	}

	/**
	 * Expects the capture's result code. A code other than RESULT_OK, or an SDK 24+ device with no
	 * crop activity, counts as not cropped, and the file at the working URI path is deleted.
	 * Returns whether a crop activity was started.
	 */
	public boolean cropImage(int resultCode, Bridge callBridge, IBrideManager manager) {
		boolean isCropped = true;
		switch (resultCode) {
			case Activity.RESULT_OK :
				if (Build.VERSION.SDK_INT < 24) {
					isCropped = cropImageOldSDK(resultCode,  callBridge,  manager);
				} else {
					isCropped = cropImageNougatSDK(resultCode,  callBridge,  manager);
				}
				break;
			default:
				isCropped = false;
				break;
		}
		if (!isCropped) {
			File f = new File(mWebViewCarmeraTempFileUri.getPath());
			if (f.exists()) {
				f.delete();
			}
		}
		return isCropped;
	}

	/**
	 * resultCode is not read. Returns the Base64 text of a downscaled JPEG, or null when the file
	 * cannot be opened or read.
	 */
	public String getUploadCameraData(int resultCode, Context context) {
		String ret;
		if (Build.VERSION.SDK_INT < 24) {
			ret = getUploadCameraDataOldSDK();
		} else {
			ret = getUploadCameraDataNougatSDK(context);
		}

		return ret;
	}

	/**
	 * Reads the picked image's file path and its orientation in degrees from MediaStore, by column
	 * index 0 and 1 in projection order.
	 */
	public Boolean getPhotoSelectedFromGalleryData(int resultCode, Uri contentUri, Context context) {
		String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		// Only the first row of the query is read.
		cursor.moveToFirst();

		String imageFilePath = cursor.getString(0);
		int orientation = cursor.getInt(1);
		cursor.close();

		// The rotated half-size copy becomes the working file, so the later crop and upload steps
		// act on the copy, not the gallery original.
		mWebViewCarmeraTempFileUri = rotateImage(imageFilePath,orientation,context);
		// Filled only when nothing set it earlier, so the SDK 24+ upload path has a path to write
		// to.
		if (mCurrentPhotoPath == null && mWebViewCarmeraTempFileUri != null) {
			mCurrentPhotoPath = mWebViewCarmeraTempFileUri.getPath();
		}

		// False means rotateImage could not write the copy.
		if (mWebViewCarmeraTempFileUri == null) {
			return false;
		}
		return true;
	}

	/**
	 * The gallery bit takes precedence. When it is set, the video bit only chooses between a video
	 * picker and an image picker.
	 */
	private void takePhotoOldSDK(int camaraMask, Bridge callBridge, IBrideManager manager){
		if ((camaraMask & CameraMask_Gallery) > 0)
		{
			if ((camaraMask & CameraMask_Video) > 0)
			{
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				Intent wrapperIntent = Intent.createChooser(intent, "Select Video");
				manager.startActivityForResult(callBridge, wrapperIntent, RequestID_CaptureFromGallery);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				Intent wrapperIntent = Intent.createChooser(intent, "Select Photo");
				manager.startActivityForResult(callBridge, wrapperIntent, RequestID_CaptureFromGallery);
			}
		}
		else
		{
			if ((camaraMask & CameraMask_Video) > 0)
			{

				// Makes sure <external storage>/Kemp exists. If it still does not after mkdirs,
				// the user sees a message and no activity starts.
				File temp2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DirName);

				if (!temp2.exists())
				{
					temp2.mkdirs();
				}

				if (!temp2.exists()) {
					Toast.makeText(manager.getActivity(), manager.getActivity().getString(R.string.msg_upload_sdcard), Toast.LENGTH_LONG).show();
					return;
				}
				// The millisecond timestamp keeps successive names apart; the camera app writes
				// the video to this file URI.
				String imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DirName + "/" + TempFileHeaderName + String.valueOf(System.currentTimeMillis()) + ".mp4";
				mWebViewCarmeraTempFileUri = Uri.fromFile(new File(imageFilePath));

				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra( MediaStore.EXTRA_OUTPUT, mWebViewCarmeraTempFileUri);
				// Quality 0 asks the camera app for low-quality video.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				manager.startActivityForResult(callBridge, intent, RequestID_CaptureFromCamera);
			}
			else
			{
				File temp2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DirName);

				if (!temp2.exists())
				{
					temp2.mkdirs();
				}

				if (!temp2.exists()) {
					Toast.makeText(manager.getActivity(), manager.getActivity().getString(R.string.msg_upload_sdcard), Toast.LENGTH_LONG).show();
					return;
				}
				String imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DirName + "/" + TempFileHeaderName + String.valueOf(System.currentTimeMillis()) + ".jpg";
				mWebViewCarmeraTempFileUri = Uri.fromFile(new File(imageFilePath));

				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mWebViewCarmeraTempFileUri);
				// Lets the camera app write through the output URI.
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				manager.startActivityForResult(callBridge, intent, RequestID_CaptureFromCamera);
			}
		}
	}

	/**
	 * Follows the same choices as takePhotoOldSDK, but capture targets are shared as FileProvider
	 * content URIs instead of file URIs.
	 */
	private void takePhotoNougatSDK(int camaraMask, Bridge callBridge, IBrideManager manager){
		if ((camaraMask & CameraMask_Gallery) > 0)
		{
			if ((camaraMask & CameraMask_Video) > 0)
			{
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				Intent wrapperIntent = Intent.createChooser(intent, "Select Video");
				manager.startActivityForResult(callBridge, wrapperIntent, RequestID_CaptureFromGallery);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				Intent wrapperIntent = Intent.createChooser(intent, "Select Photo");
				manager.startActivityForResult(callBridge, wrapperIntent, RequestID_CaptureFromGallery);
			}
		}
		else
		{
			if ((camaraMask & CameraMask_Video) > 0)
			{

				File temp2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DirName);

				if (!temp2.exists())
				{
					temp2.mkdirs();
				}

				if (!temp2.exists()) {
					Toast.makeText(manager.getActivity(), manager.getActivity().getString(R.string.msg_upload_sdcard), Toast.LENGTH_LONG).show();
					return;
				}
				String imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DirName + "/" + TempFileHeaderName + String.valueOf(System.currentTimeMillis()) + ".mp4";
				// Falls back to the library package when the BuildConfig lookup returns null.
				applicationId = (String) BuildHelper.getBuildConfigValue(manager.getActivity(), "APPLICATION_ID");
				if (applicationId == null){
					applicationId = "com.alvaza.core";
				}
				// The authority must match the provider declared for the app, for example
				// "com.alvaza.core.provider".
				mWebViewCarmeraTempFileUri = FileProvider.getUriForFile(manager.getActivity(), applicationId + ".provider", new File(imageFilePath));

				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra( MediaStore.EXTRA_OUTPUT, mWebViewCarmeraTempFileUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				manager.startActivityForResult(callBridge, intent, RequestID_CaptureFromCamera);
			}
			else
			{
				// Any exception while naming the file or building its URI is only printed, and no
				// camera activity starts.
				try {
					File temp2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DirName);

					if (!temp2.exists()) {
						temp2.mkdirs();
					}

					if (!temp2.exists()) {
						Toast.makeText(manager.getActivity(), manager.getActivity().getString(R.string.msg_upload_sdcard), Toast.LENGTH_LONG).show();
						return;
					}
					// createImageFile also records this path in mCurrentPhotoPath for the later
					// upload step.
					mPhotoFile = createImageFile();

					applicationId = (String) BuildHelper.getBuildConfigValue(manager.getActivity(), "APPLICATION_ID");
					if (applicationId == null) {
						applicationId = "com.alvaza.core";
					}

					mWebViewCarmeraTempFileUri = FileProvider.getUriForFile(manager.getActivity(), applicationId + ".provider", mPhotoFile);
					Log.d(TAG, "mWebViewCarmeraTempFileUri : " + mWebViewCarmeraTempFileUri);

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mWebViewCarmeraTempFileUri);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					manager.startActivityForResult(callBridge, intent, RequestID_CaptureFromCamera);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Input and output are the same file URI, so the crop overwrites the capture and the working
	 * URI stays unchanged. Returns true once the activity is started.
	 */
	private boolean cropImageOldSDK(int resultCode, Bridge callBridge, IBrideManager manager) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(mWebViewCarmeraTempFileUri, "image/*");
		cropIntent.putExtra("crop", "true"); //Crop기능 활성화
		cropIntent.putExtra("output", mWebViewCarmeraTempFileUri);
		cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		cropIntent.putExtra("noFaceDetection", "true");  //얼굴인식기능 비활성화
		manager.startActivityForResult(callBridge, cropIntent, RequestID_CropFromCamera);
		return true;
	}

	private boolean cropImageNougatSDK(int resultCode, Bridge callBridge, IBrideManager manager) {
		File croppedFileName = null;
		// Content URIs need explicit grants. This first grant goes to the stock camera package
		// before the crop handler is known.
		manager.getActivity().grantUriPermission("com.android.camera", mWebViewCarmeraTempFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(mWebViewCarmeraTempFileUri, "image/*");

		// Grant the crop application read and write access to the image URI
		final List<ResolveInfo> resolveInfoList = manager.getActivity().getPackageManager().queryIntentActivities(cropIntent, 0);

		// With no activity able to handle the crop action, false makes cropImage delete the
		// working file.
		int size = resolveInfoList.size();
		if (size == 0) {
			Toast.makeText(manager.getActivity(), "Error.", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			manager.getActivity().grantUriPermission( resolveInfoList.get(0).activityInfo.packageName, mWebViewCarmeraTempFileUri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			cropIntent .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;
			cropIntent .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION) ;

			manager.getActivity().grantUriPermission( resolveInfoList.get(0).activityInfo.packageName, mWebViewCarmeraTempFileUri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			cropIntent.putExtra("crop", "true"); //Crop기능 활성화

			try {
				// An exception from createImageFile is only printed and leaves croppedFileName
				// null.
				croppedFileName = mPhotoFile != null ? mPhotoFile : createImageFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

			File folder = new File(Environment.getExternalStorageDirectory() + "/" + DirName + "/");
			// Uses the same name and folder as mPhotoFile, so the crop output replaces the
			// captured photo. With no photo captured on this path (after a video), a new name is made.
			File croppedFile = new File(folder.toString(), croppedFileName.getName());

			applicationId = (String) BuildHelper.getBuildConfigValue(manager.getActivity(), "APPLICATION_ID");
			if (applicationId == null) {
				applicationId = "com.alvaza.core";
			}
			// setDataAndType above already holds the input URI, so replacing the field here
			// changes only the output target. Later upload steps then read the cropped image.
			mWebViewCarmeraTempFileUri = FileProvider.getUriForFile(manager.getActivity(), applicationId + ".provider", croppedFile);

			cropIntent .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;
			cropIntent .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION) ;
			cropIntent.putExtra("output", mWebViewCarmeraTempFileUri);
			cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			cropIntent.putExtra("noFaceDetection", "true");  //얼굴인식기능 비활성화

			// The copy is aimed at the first matching activity, the same package that received the
			// grants, so the launched activity holds the permissions it needs.
			Intent secondaryIntent = new Intent(cropIntent);
			final ResolveInfo res = resolveInfoList.get(0);
			secondaryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			manager.getActivity().grantUriPermission(res.activityInfo.packageName, mWebViewCarmeraTempFileUri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			secondaryIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			manager.startActivityForResult(callBridge, secondaryIntent, RequestID_CropFromCamera);
			return true;
		}
	}

	/**
	 * Below SDK 24 the working URI is a file URI, so getPath is a usable filesystem path.
	 */
	private String getUploadCameraDataOldSDK(){
		Log.d(TAG, "Camera : Base64 File:" + mWebViewCarmeraTempFileUri.getPath());

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of each side, and after decoding outWidth and
			// outHeight hold that reduced size. For example, 4000x3000 becomes 1000x750, so the
			// scale call keeps 1000x750.
			options.inSampleSize = 4;
			Bitmap src = BitmapFactory.decodeFile(mWebViewCarmeraTempFileUri.getPath(), options);

			Bitmap resize = Bitmap.createScaledBitmap(src, options.outWidth, options.outHeight, true);

			Log.d(TAG, "width : " + options.outWidth + ", height : " + options.outHeight);

			// The reduced JPEG overwrites the captured file in place before it is read back.
			FileOutputStream fos = new FileOutputStream(mWebViewCarmeraTempFileUri.getPath());
			resize.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

			src.recycle();
			resize.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		File file = new File(mWebViewCarmeraTempFileUri.getPath());
		byte[] fileData = new byte[(int) file.length()];
		Log.d(TAG, "fileData : " + fileData);
		try {
			FileInputStream is = new FileInputStream(file);
			is.read(fileData);
			is.close();

			// Flag 2 is Base64.NO_WRAP, so the text has no line breaks.
			String photo = new String(Base64.encodeToString(fileData, 2));

			return photo;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes through the content resolver because the working URI is a content URI on this path.
	 * The smaller image is written to the plain path in mCurrentPhotoPath.
	 */
	private String getUploadCameraDataNougatSDK(Context context){
		Log.i(TAG, "Camera : Base64 File:" + mWebViewCarmeraTempFileUri.getPath());

		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mWebViewCarmeraTempFileUri);


			// The variable names are swapped, and the call swaps them back, so each side is
			// halved: 4000x3000 becomes 2000x1500.
			int width = bitmap.getHeight()/2;
			int height = bitmap.getWidth()/2;
			Bitmap resize = Bitmap.createScaledBitmap(bitmap, height, width, true);

			// The halved image overwrites the file at mCurrentPhotoPath, which is the crop output
			// or the captured photo.
			FileOutputStream fos = new FileOutputStream(getTempFile());
			resize.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			bitmap.recycle();
			resize.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reads back whatever is at mCurrentPhotoPath, which is the halved image if the write
		// above succeeded.
		File file = new File(getTempFile().getPath());
		byte[] fileData = new byte[(int) file.length()];
		try {
			FileInputStream is = new FileInputStream(file);
			is.read(fileData);
			is.close();

			String photo = new String(Base64.encodeToString(fileData, 2));

			return photo;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Decodes at half size and turns the image by rotatedDegree when it is non-zero. It writes the
	 * result as a JPEG named by the current milliseconds in the app's internal files folder.
	 * Returns a file URI, or null if the file cannot be created or written.
	 */
	private Uri rotateImage(String path, int rotatedDegree, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass: options gets the source size without any pixels being allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,options);

		// Halves each side, so 3000x4000 decodes as 1500x2000.
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false;
		Bitmap srcBitmap = BitmapFactory.decodeFile(path,options);

		Matrix ma = new Matrix();
		if(rotatedDegree !=0){
			// postRotate takes degrees, the unit of the MediaStore orientation column. For 90 or
			// 270 the new bitmap has its width and height swapped.
			ma.postRotate(rotatedDegree);
			Bitmap out = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), ma, true);
			srcBitmap.recycle();
			srcBitmap = out;
		}

		String fName= context.getFilesDir().getAbsolutePath() + "/" +System.currentTimeMillis()+".jpg";

		File fo = new File(fName);
		// The copy is marked for deletion when the VM exits.
		fo.deleteOnExit();

		try {
			fo.createNewFile();

			OutputStream fout = new FileOutputStream(fName);
			srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
			srcBitmap.recycle();
			Uri filePath = Uri.fromFile(new File(fName));
			return filePath;
		} catch (IOException e) {
			e.printStackTrace();
			if (srcBitmap != null) srcBitmap.recycle();
			return null;
		}

	}

	/**
	 * Builds a name only; nothing is created on disk. Names have one-second resolution, so two
	 * calls in the same second give the same file.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = TempFileHeaderName + timeStamp + ".jpg";
		File image = new File(Environment.getExternalStorageDirectory() + "/" + DirName + "/" + imageFileName);
		// Remember the path for getTempFile
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}


	/**
	 * Returns a new timestamped file in the Kemp folder. As a side effect, createImageFile
	 * replaces mCurrentPhotoPath with the new name.
	 */
	private File getSendFile() {
		File croppedFileName = null;
		try {
			croppedFileName = createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File folder = new File(Environment.getExternalStorageDirectory() + "/" + DirName + "/");
		File sendFile = new File(folder.toString(), croppedFileName.getName());
		return sendFile;
	}

    /**
     * Wraps mCurrentPhotoPath, which createImageFile or a gallery pick must set first; a null path
     * makes the File constructor throw NullPointerException.
     */
    private File getTempFile() {
        File file = new File(mCurrentPhotoPath);
        return file;
    }
}
