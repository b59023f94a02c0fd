/*
 * Lets the AIR side open a bundled file with an external app. openFile makes sure the file exists
 * in the app's files directory; if it is missing or empty, it reassembles it from asset parts, and
 * optionally a download, in a background CopyFilesTask and returns false. Once the file is present
 * and no copy is running, it launches an intent with the file URI and MIME type and returns true.
 * The caller is expected to call again after the READY event. One static task reference allows
 * only one copy at a time across all contexts.
 */
package com.jalsaren.openfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenFileContext extends FREContext {

	// openFile arguments:
	// action: intent action, e.g. Intent.ACTION_VIEW
	// category: intent category, e.g. Intent.CATEGORY_DEFAULT
	// fileName: path of the file inside the APK assets
	// fileType: MIME type, e.g. application/pdf
	// url: optional download source, may be null

	private static CopyFilesTask m_copyTask;

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		map.put("openFile", new OpenFileFunction());
		// Same device-id lookup as in the device extension, without the logging of the value.
		map.put("getDeviceId", new GetDeviceIdFunction());
		return map;
	}

	public static class GetDeviceIdFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			String id = Settings.Secure.getString(context.getActivity()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			FREObject frs = null;
			try {
				frs = FREObject.newObject(id);
			} catch (FREWrongThreadException e) {
				Log.e("OpenFileContext", "device id error", e);
			}
			return frs;
		}

	}

	public static class OpenFileFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject frs = null;
			try {
				Activity activity = context.getActivity();
				String action = args[0].getAsString();
				String category = args[1].getAsString();
				String fileName = args[2].getAsString();
				// A null fifth argument leaves url null, which makes the copy task skip
				// downloading.
				String url = args[4] == null ? null : args[4].getAsString();

				Intent intent = new Intent(action);
				intent.addCategory(category);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				final String newFileName;
				// keep only the last path segment
				if (fileName.contains(File.separator)) {
					// With "/" as separator, "docs/sub/a.pdf" becomes "a.pdf", the name used
					// inside the files directory.
					newFileName = fileName.substring(fileName
							.lastIndexOf(File.separator) + 1);
				} else {
					newFileName = fileName;
				}

				File dataDir = activity.getFilesDir();
				File newFile = new File(dataDir, newFileName);
				Log.d("OpenFileContext", "test file: " + newFile.exists()
						+ " path: " + newFile.getAbsolutePath() + " size: "
						+ newFile.length());

				// Four cases: no task and no usable file starts a copy (false); a running task
				// returns false; a finished task but still missing or empty file restarts the copy
				// (false); otherwise the file is opened (true).
				if (m_copyTask == null && (!newFile.exists() || newFile.length() == 0)) {
					startTask(activity, newFileName, fileName, newFile, url, context);
					frs = FREObject.newObject(false);
				} else if (m_copyTask != null && m_copyTask.isWorking()) {
					frs = FREObject.newObject(false);
				} else if (m_copyTask != null && !m_copyTask.isWorking() && (!newFile.exists() || newFile.length() == 0)) {
					startTask(activity, newFileName, fileName, newFile, url, context);
					frs = FREObject.newObject(false);
				} else {
					Log.d("OpenFileContext", "new file: " + newFile.exists()
							+ " path: " + newFile.getAbsolutePath() + " size: "
							+ newFile.length());
					Uri uri = Uri.fromFile(newFile);
					// The MIME type is read only on this path, so it is ignored while a copy is
					// pending.
					String fileType = args[3].getAsString();
					intent.setDataAndType(uri, fileType);
					activity.startActivity(intent);
					frs = FREObject.newObject(true);
				}
			} catch (Exception e) {
				Log.e("OpenFileContext", "call", e);
				try {
					frs = FREObject.newObject(false);
				} catch (FREWrongThreadException e1) {
					Log.e("OpenFileContext", "call", e);
				}
			}
			return frs;
		}

		private void startTask(Activity activity, final String newFileName,
				String fileName, File newFile, String url,
				FREContext context) throws IOException {
			// Asset streams are opened before the output file, so when no parts are found no temp
			// file is created and the previous task reference stays.
			String fileDir = getFileDir(fileName);
			InputStream[] storedParts = getStoredParts(activity.getResources()
					.getAssets(), fileDir, newFileName);
			// Written under the files directory as name plus "_temp", which CopyFilesTask renames
			// on success; world-readable mode lets another app read the file URI given to the
			// intent.
			FileOutputStream fos = activity.openFileOutput(newFileName
					+ "_temp", Context.MODE_WORLD_READABLE);
			FileOptions fo = new FileOptions(newFile, fos, url, storedParts);
			m_copyTask = new CopyFilesTask(context, fo);
			m_copyTask.start();
		}

		private InputStream[] getStoredParts(AssetManager assets,
				String fileDir, String filePrefix) throws IOException {
			// Entries are sorted by plain string order, so "p10" comes before "p2". Every name
			// starting with the prefix is taken, and the scan stops at an exact match, e.g.
			// "a.pdf" sorts before "a.pdf.1" and ends the scan with just that one file.
			String[] partList = assets.list(fileDir);
			List<InputStream> tempStoredParts = new ArrayList<InputStream>();
			Arrays.sort(partList);
			for (int item = 0; item < partList.length; item++) {
				String part = partList[item];
				if ( part.startsWith(filePrefix) ) {
					// An empty directory means the asset root, where the entry name alone is the
					// asset path.
					tempStoredParts.add(assets.open(fileDir.length() == 0 ? part
							: fileDir + File.separator + part));
				}
				if ( part.equals(filePrefix) ) {
					break;
				}

			}
			if ( tempStoredParts.size() == 0 ) {
				// Thrown when no entry matches, and caught by call, which returns false.
				throw new RuntimeException("Missing files: "+fileDir+File.separator+filePrefix);
			}
			return tempStoredParts.toArray(new InputStream[]{});
		}

		private String getFileDir(String filePath) {
			// directory part of the path
			if (filePath.contains(File.separator)) {
				// "docs/sub/a.pdf" gives "docs/sub"; a bare "a.pdf" gives the empty string for the
				// asset root.
				filePath = filePath.substring(0,
						filePath.lastIndexOf(File.separator) );
			} else {
				filePath = "";
			}
			return filePath;
		}
	}

}
