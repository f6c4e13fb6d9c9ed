package com.ixvoria.tasks.adapter.common;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ixvoria.lib.tasksprovider.ui.utils.ContentValuesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic object representing resources on the device.
 * Basically they have a single identifier and can be loaded, saved or updated.
 */
public abstract class DeviceEntity
{
    /**
     * Marks an entity not yet inserted or loaded; isNew and isValidId both compare against it.
     */
    public static final long INVALID_ID = -1;

    private long id = INVALID_ID;

    protected SyncInfo syncInfo;

    public DeviceEntity(SyncInfo syncInfo)
    {
        this.syncInfo = syncInfo;
    }
    
    /**
     * Save the new identifier for the resource.
     * 
     * @param id
     */
    protected void setId(long id)
    {
        this.id = id;
    }
    
    /**
     * Get the identifier.
     * It is possible that the identifier is not set. See {@link #isNew()}.
     */
    public long getId()
    {
        return id;
    }
    
    public boolean isNew()
    {
        return id == INVALID_ID;
    }

    public static boolean isValidId(long id)
    {
        return id != INVALID_ID;
    }
    
    public SyncInfo getSyncInfo()
    {
        return syncInfo;
    }
    
    protected abstract Uri getBaseUri();
    
    protected abstract ContentValues getContentValues();
    
    /**
     * Hook for columns needed only on insert; by default it is the same set used for updates.
     */
    protected ContentValues getInsertContentValues()
    {
        ContentValues cv = getContentValues();
        return cv;
    }
    
    /**
     * Insert the entity in Sync Mode.
     * 
     * @return Inserted identifier.
     */
    public long insert()
    {
        // The sync-adapter URI marks the write as coming from sync; appInsert uses the plain URI
        // instead.
        return rawInsert(asSyncAdapter(getBaseUri()));
    }
    
    public long appInsert()
    {
        return rawInsert(getBaseUri());
    }
    
    /**
     * Insert the content values to the resolver.
     * 
     * @param uri URI of the resource.
     * @return Inserted identifier.
     */
    public long rawInsert(Uri uri)
    {
        ContentValues cv = getInsertContentValues();
        Uri uri2 = syncInfo.getContentResolver().insert(uri, cv);
        // When the insert returns no URI, the id is left as it was, so a new entity still returns
        // INVALID_ID.
        if (uri2 != null)
        {
            setId(ContentUris.parseId(uri2));
        }
        return getId();
    }
    
    /**
     * Update the content values to the resolver.
     * 
     * @return Number of updated resources.
     */
    public int update()
    {
        return update(getContentValues());
    }
    
    /**
     * Update the content values to the resolver.
     * 
     * @param cv
     * @return Number of updated resources.
     */
    public int update(ContentValues cv)
    {
        // For a new entity the id URI ends in -1.
        return rawUpdate(asSyncAdapter(getIdUri()), cv);
    }
    
    public int update(String [] fields)
    {
        int res = 0;
        // A null or empty field list means every column is written.
        if (fields == null || fields.length == 0)
        {
            res = update();
        }
        else
        {
            ContentValues cv = ContentValuesUtils.filter(getContentValues(), fields);
            res = update(cv);
        }
        return res;
    }
    
    /**
     * Update the content values to the resolver and the given URI.
     * 
     * @param uri URI of the resource.
     * @param cv
     * @return Number of updated resources.
     */
    public int rawUpdate(Uri uri, ContentValues cv)
    {
        int res = syncInfo.getContentResolver().update(uri, cv, null, null);
        return res;
    }
    
    /**
     * Delete the resource in Sync Mode.
     * @return Number of deleted resources.
     */
    public int delete()
    {
        return rawDelete(asSyncAdapter(getIdUri()));
    }
    
    /**
     * Returns the int delete count widened to long.
     */
    public long appDelete()
    {
        return rawDelete(getIdUri());
    }

    /**
     * Delete the resource at the given URI.
     * @param uri URI of the resource.
     * @return Number of deleted resources.
     */
    public int rawDelete(Uri uri)
    {
        int res = syncInfo.getContentResolver().delete(uri, null, null);
        return res;
    }
    
    /**
     * Get the insert operation associated with the resource. 
     */
    public ContentProviderOperation getInsertOperation()
    {
        ContentValues cv = getInsertContentValues();
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newInsert(asSyncAdapter(getBaseUri()));
        cpo.withValues(cv);
        return cpo.build();
    }
    
    /**
     * Get the update operation associated with the resource. 
     */
    public ContentProviderOperation getUpdateOperation()
    {
        ContentValues cv = getContentValues();
        // The URI uses the id at build time; build the operation only after the id is known.
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(asSyncAdapter(ContentUris.withAppendedId(getBaseUri(), getId())));
        cpo.withValues(cv);
        return cpo.build();
    }
    
    /**
     * Get the update operation associated with the resource. 
     */
    public ContentProviderOperation getUpdateOperation(ContentValues cv)
    {
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(asSyncAdapter(ContentUris.withAppendedId(getBaseUri(), getId())));
        cpo.withValues(cv);
        return cpo.build();
    }
    
    /**
     * Get the delete operation associated with the resource. 
     */
    public ContentProviderOperation getDeleteOperation()
    {
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(asSyncAdapter(ContentUris.withAppendedId(getBaseUri(), getId())));
        return cpo.build();
    }
    
    /**
     * Get the URI of the resource, based on the resource base URI.
     */
    public Uri getIdUri()
    {
        return getIdUri(getBaseUri());
    }
    
    /**
     * Get the URI of the resource, based on custom base URI.
     * @param baseUri
     */
    public Uri getIdUri(Uri baseUri)
    {
        return ContentUris.withAppendedId(baseUri, getId());
    }
    
    protected Uri asSyncAdapter(Uri uri)
    {
        return syncInfo.asSyncAdapter(uri);
    }
    
    public abstract void loadFromContentValues(ContentValues cv);
    
    /// Get the resource projection.
    public abstract String[] getLoadProjection();
    
    public void loadFromCursor(Cursor cursor)
    {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        loadFromContentValues(cv);
    }
    
    /**
     * Load the resource from the resolver using the per URI identifier.
     * 
     * @param id
     */
    public boolean loadById(long id)
    {
        boolean res = false;
        // This method never calls setId itself; the id changes only if loadFromContentValues sets
        // it. The fields stay unchanged when no row is found.
        Cursor cursor = syncInfo.getContentResolver().query(syncInfo.asSyncAdapter(ContentUris.withAppendedId(getBaseUri(), id)), this.getLoadProjection(), null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    loadFromCursor(cursor);
                    res = true;
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return res;
    }
    
    /**
     * Reload the resource by its identifier.
     */
    public boolean reload()
    {
        // For a new entity this queries id -1.
        return loadById(getId());
    }
    
    // Helpers.
    // ---------------------------------------------------------------------------------------------
    /**
     * Basically read a column from the cursor.
     * No params verification!
     * 
     * @param cursor
     * @param key
     */
    public static long readLong(Cursor cursor, String key)
    {
        // getColumnIndex returns -1 for a missing column, and the read then fails.
        return cursor.getLong(cursor.getColumnIndex(key));
    }
    
    public static Long readLongZeroIsNull(ContentValues cv, String key)
    {
        Long res = cv.getAsLong(key);
        // Zero is treated as absent: 0 becomes null, 5 stays 5, and a missing key gives null.
        if (res != null && res == 0)
        {
            res = null;
        }
        return res;
    }
    
    /**
     * Set the issued property, null being removed from the resulting object.
     * 
     * @param jsObject JSON object storing the full property set.
     * @param property Property name in the JSON structure.
     * @param jsonItem Property value.
     */
    public static void setJsonProperty(JSONObject jsObject, String property, Object jsonItem)
    {
        try
        {
            if (jsonItem == null)
            {
                // A null value removes the key instead of storing JSON null.
                jsObject.remove(property);
            }
            else
            {
                jsObject.put(property, jsonItem);
            }
        }
        catch (JSONException e)
        {
            // put throws for a null name or a non-finite number; the error is only printed and the
            // object is left as it was.
            e.printStackTrace();
        }
    }
}
