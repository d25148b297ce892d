/*
 * A content provider that answers only through call(). Two method names are passed to
 * SyncDataUtils together with the caller's extras, and every table operation returns null or 0.
 */
package com.ixtatec.assistant.sdk.syncdata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Gives this app's game data to other assistant apps: "action_check" tells whether it has data for
 * the caller, "action_get_data" exports it. It serves no table.
 */
public class OutputSyncDataProvider extends ContentProvider {

    private String authority;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Kept from the provider's manifest info so that checkSupport is told this provider's
        // authority.
        authority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        // Nothing needs setting up, so the provider reports a successful start.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("action_check".equals(method)) {
            return SyncDataUtils.checkSupport(getContext(), extras, authority);
        }
        if ("action_get_data".equals(method)) {
            return SyncDataUtils.exportData(getContext(), extras);
        }
        // Any other method name falls back to ContentProvider's default call, which returns null.
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
