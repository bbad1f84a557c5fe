/*
 * Lists the contents of the app's private data directory in a ListView and lets the user walk
 * through its folders. showDirectory rebuilds two parallel lists, files and the labels shown, so
 * the position of a tapped row indexes straight into files. Tapping a directory calls
 * showDirectory again, and tapping a file does nothing. Every directory other than root gets a
 * leading ".." row that points at its parent, so walking down from root and back up stops at root.
 */
package com.belmelia.comunidade.fileexplorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.globals.Globals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hidden debug screen (from ConfigActivity): browses the app's own data directory. Folders open
 * on tap and ".." goes back up; files show their size in bytes.
 */
public class FileExplorerActivity extends Activity {

	private File root;
	private List<File> files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);

		// getFilesDir() is <data dir>/files; its parent also holds the cache, databases and prefs.
		root = getFilesDir().getParentFile();

		ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// files and the adapter's names are filled in the same order, so position picks
				// the File that belongs to the tapped label.
				File file = files.get(position);
				if (file.isDirectory()) {
					showDirectory(file);
				}
			}
		});

		showDirectory(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Globals.setCurrentActivity(this);
	}

	private void showDirectory(File directory) {
		((TextView) findViewById(R.id.txtPath)).setText(directory.getAbsolutePath());

		files = new ArrayList<>();
		List<String> names = new ArrayList<>();
		// No ".." row is added at root, which keeps the listing from going above the data
		// directory.
		if (!directory.equals(root)) {
			files.add(directory.getParentFile());
			names.add("..");
		}

		// listFiles returns null when the directory cannot be read. The listing then holds only
		// the ".." row.
		File[] children = directory.listFiles();
		if (children != null) {
			// Sorting uses File's natural order, which compares path names lexicographically.
			Arrays.sort(children);
			for (File child : children) {
				files.add(child);
				// Directories get a trailing "/", and files get their size, for example "notes.txt
				// (120 bytes)".
				names.add(child.isDirectory() ? child.getName() + "/" : child.getName() + "  (" + child.length() + " bytes)");
			}
		}

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}
}
