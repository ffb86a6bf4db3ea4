// The start runner's part of the Android host's download manager. Robolectric's answers a query with a cursor that
// gives the sizes only as longs and can't tell its end; this one answers with a full cursor of the same requests, as
// the system's does, so that a download's progress can be read. The runner itself does the downloading.
package stubs.run;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {
	private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
			DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
			DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_TITLE};

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		MatrixCursor out = new MatrixCursor(COLUMNS);
		Cursor in = super.query(query);
		if (in.moveToFirst())
			do {
				Object[] row = new Object[COLUMNS.length];
				for (int k = 0; k < COLUMNS.length; k++) {
					int column = in.getColumnIndex(COLUMNS[k]);
					row[k] = k == 1 ? in.getInt(column) : k < 4 ? in.getLong(column) : in.getString(column);
				}
				out.addRow(row);
			} while (in.moveToNext());
		in.close();
		return out;
	}
}
