package com.velmelix.shadows;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's AsyncQueryHandler answers inside startQuery; the real one answers later, on its
 * handler's looper, which screens rely on (they set their adapters after starting their queries).
 * This one runs the query at once and posts the answer, as the real one does.
 */
@Implements(AsyncQueryHandler.class)
public class DeferredQueryHandler extends ShadowAsyncQueryHandler {

    @RealObject
    private AsyncQueryHandler handler;

    private ContentResolver resolver;

    @Override
    @Implementation
    protected void __constructor__(ContentResolver cr) {
        resolver = cr;
        super.__constructor__(cr);
    }

    @Override
    @Implementation
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, orderBy);
        handler.post(() -> ReflectionHelpers.callInstanceMethod(AsyncQueryHandler.class, handler,
                "onQueryComplete", ClassParameter.from(int.class, token),
                ClassParameter.from(Object.class, cookie), ClassParameter.from(Cursor.class, cursor)));
    }
}
