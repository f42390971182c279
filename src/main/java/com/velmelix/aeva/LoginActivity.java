/*
 * Shows the login pager, opening on the second page, and supplies its adapter with a country code
 * for the user's location. The code is taken from preferences if one was saved. Otherwise the last
 * known location is reverse-geocoded, and if that fails, GPS and network updates are requested
 * until a geocode succeeds, at which point updates stop. onStart, onStop and page selection are
 * forwarded to the adapter, and AutoLogoutHelper is given the intent so it may show a message.
 */
package com.velmelix.aeva;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.velmelix.adapter.LoginPagerAdapter;
import com.velmelix.net.AutoLogoutHelper;
import com.velmelix.pageindicator.PageIndicator;
import com.velmelix.pageindicator.TabPageIndicator;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;

import java.io.IOException;
import java.util.List;

public class LoginActivity extends BaseActivity implements ViewPager.OnPageChangeListener, LocationListener{

   	private PageIndicator indicator;
    private LoginPagerAdapter mAdapter;
    private ViewPager pager;

    LocationManager locationManager;
    
    /**
     * Updates arrive at most every 15 000 ms (15 s), and only after a move of at least 20 m.
     */
    final long INTERVAL_TO_GET_LOCATION = 15000;
    final int MIN_DISTANCE_TO_GET_LOCATION_IN_METERS = 20;
	
	private final String KEY_LATITUDE = "loginLatitude";
	private final String KEY_LONGITUDE = "loginLongitude";
	private final String KEY_COUNTRY_CODE = "loginCountryCode";
	
	/**
	 * Preferences come from the shared PreferencesManager instance; the saved country code here is
	 * what lets later launches skip location lookup.
	 */
	private PreferencesManager prefs = PreferencesManager.getInstance();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainee_login);
        mAdapter = new LoginPagerAdapter(this);
        pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(mAdapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);
		pager.setCurrentItem(1);
		//show the second page by default
		
		if (!loadLastGeoLocation()){
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location loc = UIUtils.getLastBestLocation(locationManager, true);
			
			if (loc == null || !setGeoLocation(loc.getLatitude(), loc.getLongitude(), true)){
	    		// getAllProviders lists providers whether or not they are enabled, so a request is
	    		// made for each provider the device has.
	    		if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)){
	    			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_TO_GET_LOCATION, MIN_DISTANCE_TO_GET_LOCATION_IN_METERS, this);
	    		}
	    		
	    		if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)){
	    			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, INTERVAL_TO_GET_LOCATION, MIN_DISTANCE_TO_GET_LOCATION_IN_METERS, this);
	    		}
	    	}
		}
		
		AutoLogoutHelper.tryShowMessage(this, getIntent());
    }
    
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
	}

	@Override
	public void onPageSelected(int pageNumber) {
		mAdapter.setCurrentPage(pageNumber);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		mAdapter.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		mAdapter.onStop();
	
	}
	
	@Override
	protected void onDestroy() {
		// Stops updates when the screen goes away, if they are still running.
		if (locationManager != null){
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		// A failed geocode keeps listening; the first success unsubscribes and clears
		// locationManager, so onDestroy skips removal.
		if (setGeoLocation(location.getLatitude(), location.getLongitude(), true)){
			if (locationManager != null && this != null){
				locationManager.removeUpdates(this);
				locationManager = null;
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		
	}

	@Override
	public void onProviderEnabled(String provider) {
	
		
	}

	@Override
	public void onProviderDisabled(String provider) {

		
	}
	
	private boolean loadLastGeoLocation(){
		// An empty string is treated as "nothing saved" and returns false so onCreate falls back
		// to location lookup.
		String countryCode =  prefs.getString(KEY_COUNTRY_CODE, "");
		
		if (!countryCode.equals("")){
			mAdapter.setLocationCountryCode(countryCode);
			
    		return true;
		} else {
			return false;	
		}
	}
	
	/**
	 * Checks up to five addresses and uses the first non-empty country code. A null list or an
	 * IOException yields false. Both callers pass saveLocation true, so a success also stores the
	 * position and code.
	 */
	private boolean setGeoLocation(double lat, double lng, boolean saveLocation){
		Geocoder geo = new Geocoder(this);
		boolean success = false;

		try {
			List<Address> addresses = geo.getFromLocation(lat, lng, 5);
			if (addresses == null) {
				return false;
			}
			for(Address address : addresses) {
				if (address.getCountryCode() != null && !address.getCountryCode().equals("")){
					mAdapter.setLocationCountryCode(address.getCountryCode());
					success = true;
				
					if (saveLocation){
						prefs.setLong(KEY_LATITUDE, (long)lat);
						prefs.setLong(KEY_LONGITUDE, (long)lng);
						prefs.setString(KEY_COUNTRY_CODE, address.getCountryCode());
					}
					
					break;
				}
      		}
		} catch (IOException e) {

		}
		
		return success;
	}
}
