/*
 * Lists profiles and lets a user sign in as one of them by requesting a masquerade token for that
 * profile. getView builds or reuses a row, fills name, office, a role-based title and a rep or
 * recruit number, starts an asynchronous photo load and wires the login button to a GET request
 * sent through the hosting BaseActivity. The photo helpers all act on the shared holder field.
 * They need it to point at the right row, so setPhotoFromUrl captures the row's holder and sets
 * the field back to it before applying the bitmap.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.aeva.BaseActivity;
import com.velmelix.aeva.MasqueradeAdminFragment;
import com.velmelix.aeva.R;
import com.velmelix.db.entity.Profile;
import com.velmelix.imageloader.ImageLoader;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MasqueradeAdapter extends BaseAdapter{

	/**
	 * Holder of the row most recently bound by getView. startProgress, stopProgress and
	 * setUserPhoto act on whatever this field holds, so it must point at the intended row before
	 * they run.
	 */
	ViewHolder holder;

	/**
	 * Set as the tag of the token request so the activity can recognise its response among other
	 * network operations.
	 */
	public static final String OPERATION_TAG_PROFILE_TOKEN = "tag_profile_token";
	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * The log tag uses the admin fragment's class name, so this adapter's errors are logged under
	 * that fragment's tag.
	 */
	private static final String TAG = MasqueradeAdminFragment.class.getSimpleName();

	ArrayList<Profile> repsList;

	public MasqueradeAdapter(Activity activity, ArrayList<Profile> repsList) {

		this.activity = activity;
		this.repsList = repsList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return repsList.size();
	}

	@Override
	public Profile getItem(int location) {
		return repsList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Each position gets its own view type, so ListView only hands back a recycled row for the
	 * position it was built for. With 5 profiles there are 5 separate recycle pools.
	 */
	@Override 
	public int getViewTypeCount()
	{
		return getCount();
	}

	@Override 
	public int getItemViewType(int position)
	{
		return position;  
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are looked up once at inflation and kept in the holder stored as the view's tag,
		// and a recycled view reuses them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_masquerade,
					parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.repNumber = (TextView) convertView.findViewById(R.id.repNumber);
			holder.officeNumber = (TextView) convertView.findViewById(R.id.officeNumber);
			holder.tvRepNumber = (TextView) convertView.findViewById(R.id.tvRepNumber);			
			holder.tvRecruitId = (TextView) convertView.findViewById(R.id.tvRecruitId);
			holder.officeName = (TextView) convertView.findViewById(R.id.officeName);
			holder.photoLayout = (RelativeLayout) convertView.findViewById(R.id.photoLayout);
			holder.photoImage = (ImageView)convertView.findViewById(R.id.photoImage);
			holder.photoProgress = (ProgressBar)convertView.findViewById(R.id.photoProgress);
			holder.loginAsButton = (Button)convertView.findViewById(R.id.loginAs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Profile item = repsList.get(position);

		holder.name.setText(item.getName() + " " + item.getLastName());
		holder.officeNumber.setText(item.getOfficeNumber());
		holder.officeName.setText(item.getOfficeName());

		// The role string is compared with each enum constant's name to choose the title and which
		// number label is visible.
		if(Profile.Role.ROLE_ASSISTANT.toString().equals(item.getRole())) {
			holder.title.setText(activity.getString(R.string.title_assistant_manager));
			
		} else if(Profile.Role.ROLE_REP.toString().equals(item.getRole())) {
			// A trainee with no rep number shows the recruit ID in the number field and swaps the
			// visible label. For example, an empty rep number with trainee true gives the trainee
			// title and the recruit ID.
			if(TextUtils.isEmpty(item.getRepNumber()) && item.getTrainee()) {
				holder.title.setText(activity.getString(R.string.title_trainee));
				holder.repNumber.setText(item.getRecruitID());
				holder.tvRepNumber.setVisibility(View.INVISIBLE);
				holder.tvRecruitId.setVisibility(View.VISIBLE);
				
			} else {
				holder.title.setText(activity.getString(R.string.title_rep));
				holder.repNumber.setText(item.getRepNumber());
				holder.tvRepNumber.setVisibility(View.VISIBLE);
				holder.tvRecruitId.setVisibility(View.INVISIBLE);
			}
			
		} else if(Profile.Role.ROLE_MANAGER.toString().equals(item.getRole())) {
			holder.title.setText(activity.getString(R.string.title_manager));
			holder.repNumber.setText(item.getRepNumber());
			holder.tvRepNumber.setVisibility(View.VISIBLE);
			holder.tvRecruitId.setVisibility(View.INVISIBLE);
			
		} else if(Profile.Role.ROLE_ADMIN.toString().equals(item.getRole())) {
			holder.title.setText(activity.getString(R.string.title_admin));
			holder.repNumber.setText(item.getRepNumber());
			holder.tvRepNumber.setVisibility(View.VISIBLE);
			holder.tvRecruitId.setVisibility(View.INVISIBLE);
		}
		
		// A photo load only starts when a URI is present.
		if(!TextUtils.isEmpty(item.getPhotoS3Uri())){
			setPhotoFromUrl(item.getPhotoS3Uri());
		}
		
		// Captured as a final local so the listener requests this row's profile even after the
		// holder field moves on to other rows.
		final String profileID = item.getProfileId();
		holder.loginAsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseOperation operation = new BaseOperation();
				try {
					// The ID is URL-encoded before it goes into the URL. Java always supports
					// UTF-8, so the catch only satisfies the checked exception. The activity must
					// be a BaseActivity because the request goes through its sendNetworkOperation.
					operation.setUrl(WSUrl.MASQUERADE_PROFILE_TOKEN, URLEncoder.encode(profileID,"UTF-8"));
					operation.setMethod(BaseOperation.Method.GET);
					operation.setTag(OPERATION_TAG_PROFILE_TOKEN);
					((BaseActivity)activity).sendNetworkOperation(operation);
				} catch (UnsupportedEncodingException e) {
					L.e(TAG, "URL encoder error");
				}
			}
		});

		return convertView;

	}

	/**
	 * Tags the image view with the URL, shows the spinner and loads the bitmap asynchronously. The
	 * result is applied on the UI thread only if the image view still carries the same URL, so a
	 * row rebound to another URL drops the stale bitmap.
	 */
	private void setPhotoFromUrl(final String url) {
		if (url != null) {
			// The shared holder is copied now because, by the time the load finishes, getView may
			// have pointed the field at another row.
			final ViewHolder rowHolder = holder;
			rowHolder.photoImage.setTag(url);
			startProgress();
			ImageLoader.getInstance().LoadBitmap(url, new ImageLoader.OnFetchCompleteListener() {
				@Override
				public void onFetchComplete(final Bitmap result) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!url.equals(rowHolder.photoImage.getTag())) {
								return;
							}
							// The field is restored so that setUserPhoto and stopProgress, which
							// read it, act on the row that requested this URL.
							holder = rowHolder;
							MasqueradeAdapter.this.setUserPhoto(result);
							MasqueradeAdapter.this.stopProgress();
						}
					});
				}
			});
		}
	}

	private void startProgress() {
		holder.photoLayout.setVisibility(View.VISIBLE);
		holder.photoProgress.setVisibility(View.VISIBLE);
	}

	private void stopProgress() {
		holder.photoProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * A null bitmap leaves the current image and the layout's visibility unchanged.
	 */
	public void setUserPhoto(Bitmap bitmap){
		if(bitmap!=null){
			holder.photoImage.setImageBitmap(bitmap);
			holder.photoLayout.setVisibility(View.VISIBLE);
		}

	}

	public static class ViewHolder {
		TextView name;
		TextView title;
		TextView repNumber;
		TextView officeNumber;
		RelativeLayout photoLayout;
		ImageView photoImage;
		ProgressBar photoProgress;
		TextView tvRepNumber;
		TextView tvRecruitId;
		Button loginAsButton;
		TextView officeName;
	}

}
