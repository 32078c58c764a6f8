/*
 * Stand-in for the device's MediaStore images provider (Robolectric has none). A Robolectric
 * shadow of ContentResolver that keeps Robolectric's own and registers, under the "media"
 * authority, a provider whose rows are the image files (those BitmapFactory can read) under
 * external storage: _id, _data (the path) and bucket_display_name (the folder's name), in path
 * order. Queries take the usual selection and sort order; deleting a row deletes its file.
 */
package keepcap.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.Arrays;

@Implements(ContentResolver.class)
public class ShadowMediaStore extends ShadowContentResolver {

    public ShadowMediaStore() {
        registerProviderInternal(MediaStore.AUTHORITY, new ImagesProvider());
    }

    static class ImagesProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        // Fills the table afresh from the files.
        private SQLiteDatabase scan() {
            if (db == null) {
                db = SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT)");
            }
            db.delete("images", null, null);
            // The storage root is the folder of the public folders (DCIM, Pictures...).
            add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile());
            return db;
        }

        private void add(File dir) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            Arrays.sort(files);
            for (File file : files) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                if (file.isDirectory()) {
                    add(file);
                } else if (BitmapFactory.decodeFile(file.getPath(), options) == null && options.outWidth > 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getPath());
                    values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
                    db.insert("images", null, values);
                }
            }
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // The uri is ignored, so a uri ending in a row id still queries all images. Ids are
            // numbered from 1 again on each scan, so a row's id shifts when files before it come
            // or go; real MediaStore ids stay fixed.
            return scan().query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            // Only the selection narrows the rows, so a null selection deletes every image file,
            // even when the uri names one row.
            Cursor rows = scan().query("images", new String[] { MediaStore.Images.Media.DATA }, selection,
                    selectionArgs, null, null, null);
            int count = 0;
            while (rows.moveToNext()) {
                count += new File(rows.getString(0)).delete() ? 1 : 0;
            }
            rows.close();
            return count;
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
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
