/*
 * Exercises OpenFileExtension through its function map. openFile first answers false while it
 * copies the asset parts for the file name into the activity's files folder, appending the body
 * served by an optional URL, and reports progress as status events ending in READY OK or READY KO.
 * A repeated call after READY OK answers true and starts a view intent on the copy. A failed
 * download or an unreadable part leaves no copy, and a name with no parts gives no events at all.
 * Each test gets a fresh activity and context from startContext.
 */
package com.jalsaren.openfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OpenFileExtensionTest {

	private Activity activity;
	private FREContext context;

	@Before
	public void startContext() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = new OpenFileExtension().createContext("");
		context.setActivity(activity);
	}

	private String call(String function, String... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// A null argument stays a null FREObject, which lets tests leave the URL out.
			objects[i] = args[i] == null ? null : FREObject.newObject(args[i]);
		}
		return String.valueOf(context.getFunctions().get(function).call(context, objects));
	}

	private String openFile(String fileName, String url) throws Exception {
		// Arguments go in the order action, category, file name, MIME type, URL.
		return call("openFile", "android.intent.action.VIEW", "android.intent.category.DEFAULT", fileName,
				"application/pdf", url);
	}

	/** The events dispatched up to and with READY, each "code level". */
	private List<String> eventsUntilReady() throws InterruptedException {
		List<String> events = new ArrayList<String>();
		String[] event;
		do {
			// Each wait lasts up to ten seconds; a missing event fails the test and shows the
			// events seen so far instead of hanging.
			event = context.nextStatusEvent(10000);
			assertNotNull("no READY after " + events, event);
			events.add(event[0] + " " + event[1]);
		} while (!event[0].equals("READY"));
		return events;
	}

	/**
	 * Concatenates the files in the order given, which is the byte content the copy should hold.
	 */
	private static byte[] joined(String... paths) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String path : paths) {
			out.write(Files.readAllBytes(Paths.get(path)));
		}
		return out.toByteArray();
	}

	@Test
	public void getDeviceIdAnswersTheAndroidId() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", call("getDeviceId"));
	}

	@Test
	public void openFileJoinsThePartsThenOpensTheCopy() throws Exception {
		// The first call only starts the copy and answers false; the open happens on the call made
		// after READY OK.
		assertEquals("false", openFile("docs/book.pdf", null));
		List<String> events = eventsUntilReady();
		// The last progress event before READY counts the parts copied, 2/2 for book.pdf.001 and
		// book.pdf.002.
		assertEquals(events.toString(), "COPYING FILES 2/2", events.get(events.size() - 2));
		assertEquals("READY OK", events.get(events.size() - 1));
		assertEquals("true", openFile("docs/book.pdf", null));

		File copy = new File(activity.getFilesDir(), "book.pdf");
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("android.intent.action.VIEW", started.getAction());
		assertTrue(started.hasCategory("android.intent.category.DEFAULT"));
		// The intent points at the copy's file URI in the files folder, not at the assets.
		assertEquals(Uri.fromFile(copy), started.getData());
		assertEquals("application/pdf", started.getType());
		assertArrayEquals(joined("src/test/assets/docs/book.pdf.001", "src/test/assets/docs/book.pdf.002"),
				Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void openFileFindsPartsAtTheAssetsRoot() throws Exception {
		// cover.pdf has no folder, so its single part cover.pdf.001 is found at the top of the
		// assets.
		assertEquals("false", openFile("cover.pdf", null));
		assertEquals("[COPYING FILES 1/1, READY OK]", eventsUntilReady().toString());
		assertArrayEquals(joined("src/test/assets/cover.pdf.001"),
				Files.readAllBytes(new File(activity.getFilesDir(), "cover.pdf").toPath()));
	}

	@Test
	public void openFileAppendsWhatTheUrlServes() throws Exception {
		byte[] body = "appendix\n".getBytes(StandardCharsets.US_ASCII);
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/appendix", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/appendix";
			assertEquals("false", openFile("docs/notes.txt", url));
			List<String> events = eventsUntilReady();
			// The 9 in UPDATE matches the length of the served body, appendix plus a newline.
			assertEquals("[COPYING FILES 1/1, UPDATE 0/9, READY OK]", events.toString());
			// a failed download is no copy
			assertEquals("false", openFile("docs/book.pdf", url.replace("appendix", "absent")));
			events = eventsUntilReady();
			// Only the last event is checked; READY KO must come, and book.pdf must not be
			// created.
			assertEquals(events.toString(), "READY KO", events.get(events.size() - 1));
			assertFalse(new File(activity.getFilesDir(), "book.pdf").exists());
		} finally {
			server.stop(0);
		}
		// The expected copy is the asset followed by the served body, compared after the server
		// has stopped.
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(joined("src/test/assets/docs/notes.txt"));
		expected.write(body);
		assertArrayEquals(expected.toByteArray(),
				Files.readAllBytes(new File(activity.getFilesDir(), "notes.txt").toPath()));
	}

	@Test
	public void openFileAnswersFalseWithoutParts() throws Exception {
		assertEquals("false", openFile("docs/missing.pdf", null));
		// Polling with a zero timeout confirms that no event was queued at all.
		assertNull(context.nextStatusEvent(0));
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void copyReportsKoWhenAPartCannotBeRead() throws Exception {
		// Every read throws, so the copy fails on the first attempt to read this part.
		InputStream unreadable = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("unreadable part");
			}
		};
		File copy = new File(activity.getFilesDir(), "broken.pdf");
		FileOutputStream fos = new FileOutputStream(new File(activity.getFilesDir(), "broken.pdf_temp"));
		// run is called directly on the test thread, so READY KO is already queued when
		// nextStatusEvent(0) polls, and the final file must not appear when a part fails.
		new CopyFilesTask(context, new FileOptions(copy, fos, null, new InputStream[] { unreadable })).run();
		assertEquals("READY KO", String.join(" ", context.nextStatusEvent(0)));
		assertFalse(copy.exists());
	}

}
