/*
 * Lets an activity pick a profile picture from the gallery, the camera or a Facebook profile. Each
 * picture is cropped to 300 by 300, stored as the private file profile_photo and handed to an
 * OnImageCompleteListener. showSelectImageDialog stores the activity and the listener and launches
 * one source. The caller must forward its onActivityResult here, which routes by request code to
 * the gallery task, the camera reader or the Facebook manager. Gallery results decode on an
 * AsyncTask, camera results decode on the calling thread, and Facebook results arrive through
 * facebookHandler. The activity, listener and imagePath are shared fields of the singleton, so
 * each new start overwrites them.
 */
package com.velmelix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.velmelix.aeva.R;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.facebook.FacebookManager;
import com.velmelix.imageloader.ImageLoader;
import com.velmelix.model.InfoDialogItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class SelectImageManager {

	private static final String TAG = "FileManager";

	/**
	 * Created on the first getInstance call; the constructor stays public, so other instances can
	 * exist beside it.
	 */
	private static SelectImageManager instance = null;

	private Activity activity;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int GALLERY = 101;
	public static final int CAMERA = 102;
	public static final int GOOGLE = 103;


	/**
	 * Size keys for getBitmap: decodeFile maps 0, 1 and 2 to BIG_SIZE, NORMAL_SIZE and SMALL_SIZE,
	 * and any other value to NORMAL_SIZE.
	 */
	public int BIG_IMAGE = 0;
	public int NORMAL_IMAGE = 1;
	public int SMALL_IMAGE = 2;

	/**
	 * Smallest side, in pixels, that the subsampling loop in decodeFile will not go below.
	 */
	private int BIG_SIZE = 500;
	private int NORMAL_SIZE = 300;
	private int SMALL_SIZE = 150;

	private Dialog selectImageDialog;

	/**
	 * Must be set through showSelectImageDialog before results arrive, since onActivityResult
	 * skips gallery and camera results while it is null.
	 */
	private OnImageCompleteListener imageCompliteListener;

	private static final int NONE = 0;
	private static final int HORIZONTAL = 1;
	private static final int VERTICAL = 2;
	/**
	 * Each row holds a rotation in degrees and a mirror flag. rotateByExif indexes the table
	 * by the EXIF orientation value minus one and reads only the angle.
	 */
	private static final int[][] OPERATIONS = new int[][]{
			{0,  NONE},
			{0,  HORIZONTAL},  // left right reversed mirror
			{180,  NONE},
			{180,  VERTICAL},  // upside down mirror
			{90, HORIZONTAL},  // 90 deg cw + mirror horizontal
			{90, NONE},        // 90 deg cw
			{90, VERTICAL},    // 90 deg cw + mirror vertical
			{-90,   NONE}};    // 90 deg ccw
	
	public interface OnImageCompleteListener {
		public void onImageComplete(Bitmap image);
	}

	public static SelectImageManager getInstance() {
		if (instance == null) {
			instance = new SelectImageManager();
		}
		return instance;
	}

	private FacebookManager facebookManager;

	private ImageLoader imageLoader;

	/**
	 * Source path of the last gallery or camera image; it stays empty until one is read, and
	 * gallery picks on API 19 and up leave it unchanged.
	 */
	private String imagePath = "";

	public SelectImageManager() {
		facebookManager = FacebookManager.getInstance();
		imageLoader = ImageLoader.getInstance();
	}

	/**Select image from gallery**/
	public void startGallery(Activity activity) {
		this.activity = activity;

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The result returns to the activity with request code GALLERY and reaches the listener
		// only if the activity forwards it to onActivityResult here.
		activity.startActivityForResult(intent, GALLERY);

	}

	/**Select image on Camera**/
	public void startCamera(Activity activity){
		this.activity = activity;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Deleting the old temp file first lets getBitmapFromCamera tell whether the camera wrote
		// a new one.
		removePhotoFile();
		// The camera app is asked to write the full-size photo into the temp file rather than
		// return it in the intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
		activity.startActivityForResult(intent, CAMERA);
	}

	/**Select image on Separate Dialog**/
	public void showSelectImageDialog(final Activity activity, OnImageCompleteListener imageCompliteListener){
		this.activity = activity;
		this.imageCompliteListener = imageCompliteListener;

		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.select_image_dialog, null);

		v.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each option dismisses the dialog stored in selectImageDialog below before it
				// launches its source.
				selectImageDialog.dismiss();
				startGallery(activity);
			}
		});

		v.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectImageDialog.dismiss();
				startCamera(activity);
			}
		});

		v.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no connection the dialog stays open and an error dialog is shown over it.
				if (UIUtils.isOnline(activity)) {
					selectImageDialog.dismiss();
					// Login progress comes back as messages to facebookHandler.
					facebookManager.login(activity, facebookHandler);
				} else {
					new ErrorDialog(activity, Html.fromHtml(activity.getString(R.string.error_no_internet_photo)));
				}

			}
		});

		v.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectImageDialog.dismiss();
			}
		});

		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		dialog.setContentView(v);
		selectImageDialog = dialog;
		dialog.show();
		// The width is set after show so the dialog window spans the full screen width.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	}

	/**Facebook Handler**/
	Handler facebookHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.obj != null) {
					// Code 0 asks FacebookManager for the current user, code 2 loads the profile
					// picture, and any other code is ignored.
					switch ((Integer)msg.obj) {
						case 0:
							facebookManager.requestToGetCurrentUser();
							break;
						case 2:
							Calendar calendar = Calendar.getInstance();
							// Appending the current time in milliseconds makes every request URL
							// different.
							String imageUrl = "https://graph.facebook.com/" + facebookManager.getUserId() + "/picture?type=large&timestamp="+calendar.getTimeInMillis();
							ImageLoader.getInstance().LoadBitmap(imageUrl, new ImageLoader.OnFetchCompleteListener() {
								
								@Override
								public void onFetchComplete(final Bitmap bitmap) {
									// The fetch result is posted back to this handler, so the
									// listener and dialogs run on its thread.
									Runnable task = new Runnable() {
										public void run() {
											if (bitmap != null) {
												final Bitmap image = ImageLoader.getCroppedBitmap(bitmap, 300, 300);
												saveImageInternal(image, "profile_photo");
												// The listener gets the uncropped download, while
												// the saved file holds the 300 by 300 crop.
												imageCompliteListener.onImageComplete(bitmap);
											} else {
												// A null download is reported with the
												// photo-too-large dialog, and the listener is not
												// called.
												ArrayList<InfoDialogItem> messageText = new ArrayList<InfoDialogItem>();
												messageText.add(new InfoDialogItem(0, R.string.photo_too_large_alert));
												new DefaultInfoDialog(activity, 0, activity.getString(R.string.photo_too_large_title), messageText);
											}
											
										}
									};
									post(task);
								}
							});
							break;
					}
				}
			}
		};
	};

	/**Select image from gallery Response**/
	public void getBitmapFromGalery(Intent data) {
		// Decoding runs off the main thread; the listener fires from onPostExecute.
		LoadImageAsyncTask loadImageAsyncTask = new LoadImageAsyncTask();
		loadImageAsyncTask.execute(data.getData());
	}

	class LoadImageAsyncTask extends AsyncTask<Uri, Bitmap, Bitmap>{

		@Override
		protected Bitmap doInBackground(Uri... params) {
			Uri uri = params[0];
			Bitmap bitmap = null;
			try {
				// Below API 19 the URI is resolved to a file path so EXIF rotation can be applied;
				// from API 19 the content is decoded straight from a file descriptor, with no
				// rotation.
				if (Build.VERSION.SDK_INT < 19) {
					String[] filePathColumn = { MediaStore.MediaColumns.DATA };
					Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
					// With no cursor, the URI path is used as a plain file path.
					if (cursor == null) {
						imagePath = uri.getPath();
						bitmap = ImageLoader.getCroppedBitmap(rotateByExif(imagePath), 300, 300);
                        saveImageInternal(bitmap, "profile_photo");
					} else {
						try {
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(filePathColumn [0]);
							// Without a DATA column, the last path segment is used as the path.
							if(columnIndex != -1){
								imagePath = cursor.getString(columnIndex);
							} else {
								imagePath = uri.getLastPathSegment();
							}
						} finally {
							cursor.close();
						}
						// Paths starting with http are downloaded through ImageLoader, and only
						// when a listener is set; otherwise bitmap stays null.
						if (imagePath.startsWith("http")) {
							if (imageCompliteListener != null) {
								bitmap = imageLoader.getBitmap(imagePath,null,1);
				        		bitmap = ImageLoader.getCroppedBitmap(bitmap, 300, 300);
				        		saveImageInternal(bitmap, "profile_photo");
							}
						} else {
                            bitmap = ImageLoader.getCroppedBitmap(rotateByExif(imagePath), 300, 300);
                            saveImageInternal(bitmap, "profile_photo");
                        }
						
					}
						
					
				} else {
					ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(params[0], "r");
					Bitmap image;
					try {
						FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
						image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
					} finally {
						parcelFileDescriptor.close();
					}
					bitmap = ImageLoader.getCroppedBitmap(image, 300, 300);
					saveImageInternal(bitmap, "profile_photo");
				}
			}catch(Exception e){
				bitmap = null;
			} catch (Error e) {
				UIUtils.showSimpleToast(activity, R.string.memory_end);
				bitmap = null;
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap image) {
			super.onPostExecute(image);
			// Receives the cropped bitmap, or null after a failure.
			imageCompliteListener.onImageComplete(image);
		}
	};
	/**Select image on Camera Response**/

	public Bitmap getBitmapFromCamera(Intent data) {
		Bitmap bitmap = null;
		File file = getTempFile();

		try{
			// checks whether the camera wrote the temp file
			new FileInputStream(file).close();
		} catch (FileNotFoundException e) {
			// When the temp file is absent, the image is copied from the returned data URI into it
			// in 1 KB chunks; any failure is only logged.
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				Uri uri = data.getData();
				inputStream = activity.getContentResolver().openInputStream(uri);
				FileOutputStream fos = new FileOutputStream(file, false);
				outputStream = new BufferedOutputStream(fos);

				byte[] buffer = new byte[1024];
				int byteRead;
				while ((byteRead = inputStream.read(buffer)) != -1){
					outputStream.write(buffer, 0, byteRead);
				}

				// Closing here flushes the buffered bytes before the file is decoded below; the
				// closes in finally cover the failure paths.
				outputStream.close();
			} catch (Exception ex){
				ex.printStackTrace();
			} finally {
				try {
					if (inputStream != null) inputStream.close();
				} catch (IOException ignored) {}
				try {
					if (outputStream != null) outputStream.close();
				} catch (IOException ignored) {}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}


		// imagePath becomes the temp file path even when the copy failed; in that case the decode
		// below fails and null is returned.
		imagePath = file.getAbsolutePath();
		try {
			bitmap = rotateByExif(imagePath);

			Bitmap image = ImageLoader.getCroppedBitmap(bitmap, 300, 300);
			saveImageInternal(image, "profile_photo");
		} catch (Exception e) {
			bitmap = null;
		}
		catch (Error e) {
		    UIUtils.showSimpleToast(activity, R.string.memory_end);
		    bitmap = null;
		}

		return bitmap;
	}

	public Bitmap getBitmap(String photoPath, int bitmapSize) {
		return decodeFile(new File(photoPath), bitmapSize);
	}
	
	/**
	 * Decodes f subsampled by a power of two, so that neither side drops below the limit chosen by
	 * bitmapSize.
	 */
	private Bitmap decodeFile(File f,int bitmapSize){
	    Bitmap b = null;
	    int IMAGE_MAX_SIZE = this.NORMAL_SIZE;
	    switch (bitmapSize) {
		case 0:
			IMAGE_MAX_SIZE = BIG_SIZE;
			break;
		case 1:
			IMAGE_MAX_SIZE = NORMAL_SIZE;
			break;
		case 2:
			IMAGE_MAX_SIZE = SMALL_SIZE;
			break;

		default:IMAGE_MAX_SIZE = NORMAL_SIZE;
			break;
		}


	    int scale = 1;
	    try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The bounds-only pass reads width and height without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), o);

            int width_tmp = o.outWidth
               , height_tmp = o.outHeight;

            // Example with limit 300: 2000 by 1500 halves to 1000 by 750, then 500 by 375; halving
            // again would give 250, below 300, so the loop stops and scale is 4. An unreadable
            // file reports negative sizes, so scale stays 1.
            while (true) {
                if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
	        b = BitmapFactory.decodeFile(f.getAbsolutePath(), o2);

	    } catch (Exception e) {}
	    return b;
	}

	private void removePhotoFile() {
		try {
			File file = getTempFile();

			if ((file != null) && file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			L.w(TAG, e.toString());
		}
	}

	/**
	 * Uses the fixed name PostTmp.jpg on external storage when it is mounted, otherwise inside the
	 * app-private mydir directory, which needs activity to be set. Returns null on failure.
	 */
	public File getTempFile() {

		File ret = null;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				ret = new File(Environment.getExternalStorageDirectory(), "PostTmp.jpg");
			} else {
				File mydir = activity.getDir("mydir", Context.MODE_PRIVATE);
				ret = new File(mydir.getAbsolutePath() + "/", "PostTmp.jpg");
			}
		} catch (Exception e) {
			L.e(TAG, "Error get Temp File");
		}

		return ret;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so cancelled picks never reach the listener, and Facebook
		// results are forwarded only on success.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == GALLERY && imageCompliteListener != null) {
				getBitmapFromGalery(data);
			} else {
				if (requestCode == CAMERA && imageCompliteListener != null) {
					// The camera decode runs synchronously on the thread that delivers the result.
					imageCompliteListener.onImageComplete(getBitmapFromCamera(data));
				} else {
					if (requestCode == FacebookManager.FACEBOOK_REQUEST_CODE) {
						facebookManager.onActivityResult(requestCode, resultCode, data);
					}
				}	
			}	
		}
	}
	
    
	/**Rotate Bitmap depend on Orientation**/
	public Bitmap rotateByExif(String filePath) {
		Bitmap bitmap = null;

	    try {

	    	ExifInterface ei = new ExifInterface(filePath);
	    	// A missing orientation tag is read as normal orientation.
	    	int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        
	        // EXIF orientation 6 selects row 5 and gives 90 degrees; a value of 0 gives no
	        // rotation.
	        int angle = orientation > 0 ? OPERATIONS[orientation - 1][0] : 0;

	        Matrix matrix = new Matrix();
	        matrix.postRotate(angle);

	        // NORMAL_SIZE is 300, not a size key, so decodeFile takes its default branch and still
	        // targets 300 pixels.
	        Bitmap original = getBitmap(filePath, NORMAL_SIZE);
	        // With a 90-degree angle, the width and height of the result swap.
	        bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
	   } catch (Exception e) {
	        
	   } catch (Error e) {
	        UIUtils.showSimpleToast(activity, R.string.memory_end);
	        bitmap = null;
	   }
	    
	    return bitmap;
	}
	
	/**
	 * Writes source as PNG to the private file named path, replacing any earlier content. The
	 * quality value 60 has no effect on PNG. A null source still leaves an empty file and returns
	 * true; false means there is no activity or an I/O error occurred.
	 */
	public boolean saveImageInternal(Bitmap source, String path){
        boolean result = false;
        try {
        	if (activity != null) {
        		 FileOutputStream fos = activity.openFileOutput(path, Context.MODE_PRIVATE);
                 if(source != null) {
                     source.compress(Bitmap.CompressFormat.PNG, 60, fos);
                 }
                 fos.close();
                 result = true;
        	}
        } catch (FileNotFoundException e1) {
            L.e(TAG, e1.toString());
        } catch (IOException e2){
            L.e(TAG, e2.toString());
        }
        return result;
    }

}
