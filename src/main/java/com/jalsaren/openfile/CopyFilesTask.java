/*
 * Background thread that assembles one file and reports through status events. It first appends
 * every stored asset part in order, then, if a URL is set, appends the downloaded bytes, both into
 * the single stream held by FileOptions. It then flushes the stream and renames the temp file onto
 * the target name. The result is sent as "READY" with "OK" or "KO". The synchronized isWorking
 * flag is what OpenFileContext polls to tell whether a copy is still running.
 */
package com.jalsaren.openfile;

import android.util.Log;

import com.adobe.fre.FREContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CopyFilesTask extends Thread {

	/**
	 * Starts true, so a task reports working from construction, even before start() is called.
	 */
	private boolean isWorking = true;
	private final FileOptions m_fo;
	private final FREContext context;

	public CopyFilesTask(FREContext context, final FileOptions fileOptions) {
		this.context = context;
		m_fo = fileOptions;
	}

	@Override
	public void run() {
		try {
			copyStoredParts();
			getFileFromUrl();
			m_fo.getFos().flush();
			// The temp file is resolved beside the target; this matches only because startTask
			// opens the stream in the same files directory under the same "_temp" name.
			File temp = new File(m_fo.getNewFile().getParentFile(),
					m_fo.getTempFileName());
			temp.renameTo(m_fo.getNewFile());
			// Cleared before dispatching so a listener reacting to READY already sees the task as
			// finished.
			setWorking(false);
			context.dispatchStatusEventAsync("READY", "OK");
		} catch (Exception e) {
			setWorking(false);
			context.dispatchStatusEventAsync("READY", "KO");
			Log.e("OpenFileContext", "call", e);
		} finally {
			// Runs on success and failure alike, so the output stream is closed on both paths.
			if (m_fo.getFos() != null) {
				try {
					m_fo.getFos().close();
				} catch (IOException e) {
					Log.e("OpenFileContext", "Error closing FOS", e);
				}
			}
			setWorking(false);
		}
	}

	private void getFileFromUrl() throws IOException {
		InputStream instream = null;
		if (m_fo.getUrl() != null) {
			Log.d("OpenFileContext", "start downloading");
			int count = 0;
			try {
				URL url = new URL(m_fo.getUrl());
				URLConnection urlConnection = url.openConnection();
				instream = urlConnection.getInputStream();
				// Content-Length is -1 when the header is absent; getProgress then clamps done to
				// -1, giving "-1/-1".
				int size = urlConnection.getHeaderFieldInt("Content-Length", -1);
				Log.d("OpenFileContext", "size: " + size);
				byte[] buffer = new byte[8192];
				int len = 0;
				while ((len = instream.read(buffer)) > 0) {
					m_fo.getFos().write(buffer, 0, len);
					// count is the number of earlier chunks, each counted as a full 8192 bytes, so
					// the first chunk reports "0/size" and the third reports "16384/size".
					context.dispatchStatusEventAsync("UPDATE", getProgress(count * 8192, size));
					count++;
				}
			} catch (Exception e) {
				Log.e("OpenFileContext",
						"Error writing " + m_fo.getNewFileName(), e);
				throw e;
			} finally {
				if (instream != null) {
					instream.close();
				}
			}
		}
	}

	private void copyStoredParts() throws IOException {
		try {
			InputStream[] storedParts = m_fo.getStoredParts();
			// Parts are written in array order, which getStoredParts sorts by name; the event
			// reports the part index, e.g. "2/3" for every chunk of the second of three parts.
			for (int i = 0; i < storedParts.length; i++) {
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(storedParts[i]);
					int len = 0;
					byte[] buffer = new byte[8192];
					while (-1 != (len = bis.read(buffer))) {
						m_fo.getFos().write(buffer, 0, len);
						context.dispatchStatusEventAsync("COPYING FILES", (i + 1) + "/" + storedParts.length);
					}
				} finally {
					if (bis != null) {
						bis.close();
					}
				}
			}
		} catch (Exception e) {
			Log.e("OpenFileContext", "Error writing " + m_fo.getNewFileName(),
					e);
			throw e;
		}
	}

	private String getProgress(int done, int size) {
		// Clamps done so the reported count never exceeds size, since the chunk estimate can
		// overshoot on the last chunk.
		if (done > size) {
			done = size;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(done);
		sb.append("/");
		sb.append(size);
		return sb.toString();
	}

	/**
	 * Synchronized because the caller reads this flag from a different thread than the one that
	 * writes it.
	 */
	public synchronized boolean isWorking() {
		return isWorking;
	}

	private synchronized void setWorking(boolean isWorking) {
		this.isWorking = isWorking;
	}

}
