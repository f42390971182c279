/*
 * Final profile-setup screen. It hosts AddPhotoFragment and a Finish button that the fragment
 * enables through onChangeFinishButtonState. Pressing Finish disables the button, prepares a
 * completion dialog and posts the setup-complete request. The dialog's button opens MainActivity
 * and closes this screen, while cancelling only re-enables Finish. Network results arrive only
 * between onStart and onStop, and any non-200 status shows a connection error.
 */
package com.velmelix.aeva;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velmelix.db.entity.Profile;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;

public class AddPhotoActivity extends BaseActivity implements
		View.OnClickListener, NetworkOperationListenerInterface,
		AddPhotoFragment.OnAddPhotoClickListener {
	
	private AddPhotoFragment fragment;
	private NavigationButton navBarButton;
	private Profile profile;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_add_photo );

		profile = VectorApplication.getInstance().getProfile();
		
		// Without a profile nothing is set up and fragment stays null, so onActivityResult
		// forwards nothing.
		if (profile == null) {
			finish();
		} else {
			fragment = new AddPhotoFragment();
			fragment.setClickListener( this );

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace( R.id.content_layout, fragment );
			ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			ft.commit();
			
			navBarButton = (NavigationButton) findViewById( R.id.navBarButton );
			navBarButton.setText( getString( R.string.finish ) );
			navBarButton.setOnClickListener( this );
			// Stays disabled until the fragment reports that finishing is allowed.
			navBarButton.setEnabled( false );
			
			// Trainees see a step counter; other roles keep the layout's own text.
			if ( Profile.Role.ROLE_TRAINEE.equals( profile.getRole() ) ) {
				((TextView)findViewById( R.id.navBarTextView )).setText( R.string.step_3_of_3 );
			}				
		}
	}
	
	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		case R.id.navBarButton:
			// Disabled at once so repeated taps cannot post the request again while the dialog is
			// pending.
			navBarButton.setEnabled( false );
						
			ArrayList<InfoDialogItem> messageText = new ArrayList<InfoDialogItem>();
			
			// Only the first line is centred; the others keep InfoDialogItem's default gravity.
			InfoDialogItem centredItem = new InfoDialogItem( R.string.well_done );
			centredItem.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
			
			messageText.add( centredItem );
			messageText.add( new InfoDialogItem( R.string.your_profile_is_setup ) );
			messageText.add( new InfoDialogItem( R.string.you_can_edit_your_photo ) );
			messageText.add( new InfoDialogItem( R.string.you_can_edit_your_contact_info ) );
			
			DefaultInfoDialog dialog = new DefaultInfoDialog( 
					this,
					0,
					getString( R.string.finish_setup_dialog_title ),
					messageText );
			
			dialog.setOnButtonPressedlistener( new DialogButtonPressedListener() {
				@Override
				public void onButtonPressed() {
					navBarButton.setEnabled( true );
					startActivity( getNextActivityIntent() );
					finish();
				}
			} );
			
			dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel( DialogInterface dialog ) {
					navBarButton.setEnabled( true );
				}
			} );
			
			// The request is sent separately from the dialog, and its outcome changes neither the
			// button nor navigation.
			BaseOperation operation = new BaseOperation();
			operation.setMethod( BaseOperation.Method.POST );
			operation.setUrl( WSUrl.COMPLETE_PROFILE_SETUP );
			sendNetworkOperation( operation );
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Passes results to the fragment created in onCreate.
		if (fragment != null) {
			fragment.onActivityResult( requestCode, resultCode, data );
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop, so network callbacks reach this activity only while it is started.
		addNetworkOperationListener( this );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		removeNetworkOperationListener( this );
	}
	
	@Override
	public void onNetworkOperation( BaseOperation operation ) {
		// Any status other than 200 only shows an error; the user can still finish through the
		// dialog.
		if ( operation.getResponseStatusCode() != 200 ) {
			new ErrorDialog( this, Html.fromHtml( getString( R.string.cennot_connect_to_server ) ) );
		}
	}
	
	@Override
	public void onChangeFinishButtonState( boolean enabled ) {
		navBarButton.setEnabled( enabled );
	}
	
	public Intent getNextActivityIntent() {
		// Calling this sets the show_build_list preference as a side effect, even if the returned
		// intent is never started.
		PreferencesManager.getInstance().setBoolean( "show_build_list", true );
		Intent intent = new Intent( this, MainActivity.class );
		return intent;
	}	

}
