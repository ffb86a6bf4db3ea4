// Stand-in for the system's gallery (media store), used by the start runner's "pick" line: a content provider
// whose rows are the pictures the player picks; a query of a row gives that picture's path in the _data column.
package stubs.run;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Gallery extends ContentProvider {
	static final String AUTHORITY = "stubs.gallery";
	private final List<String> paths = new ArrayList<>();

	/** The content URI of a picked picture at this path. */
	Uri add(String path) {
		paths.add(path);
		return Uri.parse("content://" + AUTHORITY + "/images/" + paths.size());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order are ignored here; the media store honors them.
		MatrixCursor c = new MatrixCursor(new String[]{"_data"});
		c.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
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
