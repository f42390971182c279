package com.velmelix.shadows;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's AsyncQueryHandler answers inside startQuery (startInsert ...); the real one answers
 * later, on its handler's looper, which screens rely on (they set their adapters after starting
 * their queries; New message starts one insert per rep before the first answer ends the screen).
 * This one runs the operation at once and posts the answer, as the real one does.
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
        Cursor cursor = query(uri, projection, selection, selectionArgs, orderBy);
        handler.post(() -> ReflectionHelpers.callInstanceMethod(AsyncQueryHandler.class, handler,
                "onQueryComplete", ClassParameter.from(int.class, token),
                ClassParameter.from(Object.class, cookie), ClassParameter.from(Cursor.class, cursor)));
    }

    /** As the real one does: a query that fails is logged and answered with no cursor. */
    private Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, orderBy);
        } catch (RuntimeException e) {
            Log.w("AsyncQuery", "Exception thrown during handling EVENT_ARG_QUERY", e);
            return null;
        }
    }

    @Override
    @Implementation
    protected void startInsert(int token, Object cookie, Uri uri, ContentValues initialValues) {
        Uri inserted = resolver.insert(uri, initialValues);
        handler.post(() -> ReflectionHelpers.callInstanceMethod(AsyncQueryHandler.class, handler,
                "onInsertComplete", ClassParameter.from(int.class, token),
                ClassParameter.from(Object.class, cookie), ClassParameter.from(Uri.class, inserted)));
    }

    @Override
    @Implementation
    protected void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = resolver.update(uri, values, selection, selectionArgs);
        handler.post(() -> ReflectionHelpers.callInstanceMethod(AsyncQueryHandler.class, handler,
                "onUpdateComplete", ClassParameter.from(int.class, token),
                ClassParameter.from(Object.class, cookie), ClassParameter.from(int.class, count)));
    }

    @Override
    @Implementation
    protected void startDelete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
        int count = resolver.delete(uri, selection, selectionArgs);
        handler.post(() -> ReflectionHelpers.callInstanceMethod(AsyncQueryHandler.class, handler,
                "onDeleteComplete", ClassParameter.from(int.class, token),
                ClassParameter.from(Object.class, cookie), ClassParameter.from(int.class, count)));
    }
}
