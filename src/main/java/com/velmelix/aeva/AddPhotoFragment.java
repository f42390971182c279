/*
 * Shows the signed-in profile's name and current photo, lets the user pick a new image, uploads
 * it, and tells a host listener when its finish button may be enabled. The profile comes from the
 * application singleton, and any stored photo URI is fetched through the image loader, with the
 * result posted back via runOnUiThread. Picking goes through SelectImageManager: the host's
 * activity result reaches onActivityResult, which shows progress before passing the result to the
 * manager, whose callback sends a POST upload through BaseActivity. The response returns in
 * onNetworkOperation, which stores the new URL on the profile and re-enables the button. The host
 * must extend BaseActivity, because onAttach registers this fragment as its network listener and
 * onDetach removes it.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.velmelix.db.entity.PhotoUploadResponse;
import com.velmelix.db.entity.Profile;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.imageloader.ImageLoader;
import com.velmelix.net.AttachmentRequestEntity;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;
import com.velmelix.utils.SelectImageManager;
import com.velmelix.utils.UIUtils;

public class AddPhotoFragment extends Fragment implements View.OnClickListener, NetworkOperationListenerInterface {

	/**
	 * Name of the file under the app's files directory whose path is set on the upload attachment.
	 */
	public static final String PROFILE_PHOTO = "profile_photo";
	/**
	 * Intent extra read in onCreateView; the profile's full name replaces that value before it is
	 * shown.
	 */
	public static final String KEY_FULL_USER_NAME = "key_full_user_name";
	public static final String CLICK_LISTENER = "click_listener";

	private static final String TAG = AddPhotoFragment.class.getSimpleName();

	private SelectImageManager selectImageManager;

	private ViewGroup view;
	private TextView userName;
	private ImageView userPhoto;
	private LinearLayout contentLayout;
	private ProgressBar photoProgress;
	private RelativeLayout userPhotoLayout;
	private String fullUserName;
	/**
	 * Current photo URL: the profile's stored URI at first, then the URL from a successful upload.
	 * While it is null, restoreFinishButton leaves the finish button unchanged.
	 */
	private String url;
	private TextView hintTextView;
	private BaseActivity activity;
	/**
	 * Host callback, set through setClickListener, that enables or disables the host's finish
	 * button.
	 */
	private OnAddPhotoClickListener listener;
	private Profile profile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The SDK is initialised with the host activity only when it is not already initialised.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(getActivity());
		}
		selectImageManager = SelectImageManager.getInstance();
		view = (ViewGroup) inflater.inflate(R.layout.fragment_add_photo, null);
		fullUserName = getActivity().getIntent().getStringExtra(KEY_FULL_USER_NAME);

		TextView actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(R.string.add_photo);

		view.findViewById(R.id.addPhotoBtn).setOnClickListener(this);
		hintTextView = (TextView) view.findViewById(R.id.hintTextView);

		// The profile supplies the displayed name and the starting url, which replaces the name
		// taken from the intent.
		profile = VectorApplication.getInstance().getProfile();
		fullUserName = profile.getFullName();
		url = profile.getPhotoS3Uri();

		// Managers get a different hint text; other roles keep the layout's default text.
		if (Profile.Role.ROLE_MANAGER.equals(profile.getRole())) {
			hintTextView.setText(R.string.your_team_will_see);
		}

		userPhotoLayout = (RelativeLayout) view.findViewById(R.id.userPhotoLayout);
		contentLayout = (LinearLayout) view.findViewById(R.id.contentToolTip);
		photoProgress = (ProgressBar) userPhotoLayout.findViewById(R.id.photoProgress);

		userPhoto = (ImageView) view.findViewById(R.id.userPhoto);
		userName = (TextView) view.findViewById(R.id.userName);

		userName.setText(fullUserName);

		// The fetch starts only when the profile already has a photo URI.
		setPhotoFromUrl(url);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast uses getActivity() rather than the argument. A host that is not a
			// BaseActivity only produces a logged error.
			this.activity = (BaseActivity) getActivity();
			this.activity.addNetworkOperationListener(this);
		} catch (ClassCastException e) {
			L.e(TAG, "Parrent activity need to extend BaseActivity");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shows the spinner, then loads the bitmap through the shared loader. In the callback, view
	 * changes run on the UI thread, and the finish button is enabled because a photo now exists.
	 */
	private void setPhotoFromUrl(String url) {
		if (url != null) {
			startProgress();
			ImageLoader.getInstance().LoadBitmap(url, new ImageLoader.OnFetchCompleteListener() {

				@Override
				public void onFetchComplete(final Bitmap result) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setUserPhoto(result);
							stopProgress();
							if (listener != null) {
								listener.onChangeFinishButtonState(true);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity.removeNetworkOperationListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPhotoBtn:
			selectImageManager.showSelectImageDialog(getActivity(), new SelectImageManager.OnImageCompleteListener() {

				@Override
				public void onImageComplete(final Bitmap bitmap) {
					// A null bitmap, or a fragment no longer attached to an activity, skips the
					// upload and undoes the progress and button state set in onActivityResult.
					if (bitmap != null && getActivity() != null) {
						AttachmentRequestEntity atatchmentEntity = new AttachmentRequestEntity();
						// The upload sends the file at filesDir/profile_photo, not the bitmap
						// passed here; the bitmap is only displayed.
						atatchmentEntity.setAttachmentPath(getActivity().getFilesDir() + "/" + PROFILE_PHOTO);
						// When offline, nothing is sent: progress stops, the button comes back
						// only if a photo URL already exists, and an error dialog is shown.
						if (UIUtils.isOnline(getActivity())) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									startProgress();
								}
							});
							BaseOperation operation = new BaseOperation();
							operation.getEntities().add(atatchmentEntity);
							operation.setUrl(WSUrl.UPLOAD_PROFILE_PHOTO);
							operation.setMethod(BaseOperation.Method.POST);
							// The reply arrives later in onNetworkOperation through the listener
							// registered in onAttach.
							activity.sendNetworkOperation(operation);
						} else {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									stopProgress();
									restoreFinishButton();
								}
							});
							new ErrorDialog(getActivity(), Html.fromHtml(getString(R.string.error_no_internet_photo)));
						}

						// The picked image is shown immediately, whether or not the upload was
						// sent.
						setUserPhoto(bitmap);
					} else {
						stopProgress();
						restoreFinishButton();
					}
				}
			});
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A successful result shows progress and disables the finish button until the upload
		// completes. Every result, successful or not, is then passed on to the image manager.
		if (resultCode == Activity.RESULT_OK) {
			startProgress();
			listener.onChangeFinishButtonState(false);
		}
		selectImageManager.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * A null bitmap is ignored; otherwise the photo frame replaces the tooltip content.
	 */
	public void setUserPhoto(Bitmap bitmap) {
		if (bitmap != null) {
			userPhoto.setImageBitmap(bitmap);
			userPhotoLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
	}

	private void startProgress() {
		userPhotoLayout.setVisibility(View.VISIBLE);
		photoProgress.setVisibility(View.VISIBLE);
	}

	private void stopProgress() {
		// INVISIBLE rather than GONE keeps the spinner's space reserved in the photo layout.
		photoProgress.setVisibility(View.INVISIBLE);
	}

	public void setClickListener(OnAddPhotoClickListener listener) {
		this.listener = listener;
	}

	private void restoreFinishButton() {
		// Re-enables the button only when a photo URL exists, either from the profile or from an
		// earlier upload. With no photo yet, the button keeps its current state.
		if (url != null && listener != null) {
			listener.onChangeFinishButtonState(true);
		}
	}

	public interface OnAddPhotoClickListener {
		public void onChangeFinishButtonState(boolean active);
	}

	@Override
	public void onNetworkOperation(BaseOperation operation) {
		// Only a 200 response with at least one entity counts as an upload result, and its first
		// entity is read as the PhotoUploadResponse.
		if (operation.getResponseStatusCode() == 200) {
			if (operation.getResponseEntities().size() > 0) {
				switch (WSUrl.matchUrl(operation.getUrl())) {
				case WSUrl.UPLOAD_PROFILE_PHOTO_ID:
					PhotoUploadResponse uploadResponse = (PhotoUploadResponse) operation.getResponseEntities().get(0);
					url = uploadResponse.getUrl();
					VectorApplication.getInstance().updateProfilePhotoUrl(url);
					if (listener != null) {
						listener.onChangeFinishButtonState(true);
					}
					break;
				}
			}
		}
		// This runs for every operation the activity reports, so progress hides on any response.
		// For upload responses the button is also restored, which covers a failed upload after an
		// earlier photo.
		stopProgress();
		if (WSUrl.matchUrl(operation.getUrl()) == WSUrl.UPLOAD_PROFILE_PHOTO_ID) {
			restoreFinishButton();
		}
	}
}
