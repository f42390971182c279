package com.velmelix.shadows;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Hands a started service a parcelled copy of its intent, made at the call as the system does:
 * SyncHelper.apply empties the batch list that it has just put in the intent.
 */
@Implements(className = "android.app.ContextImpl")
public class ParcellingContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Parcel parcel = Parcel.obtain();
        service.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return super.startService(copy);
    }
}
