/*
 * Each test starts the app through Host and checks what reaches the screen: the server's brands
 * for a saved city, the bundled brands while offline, and a city picked by search. The last two
 * tests call the HTTP and unzip helpers directly, with a local HttpServer and an in-memory zip.
 */
package cn.com.telrinex.takeout.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.telrinex.takeout.more.MoreActivity;
import cn.com.telrinex.takeout.query.AreaActivity;
import cn.com.telrinex.takeout.zhoubian.ZhouBianActivity;
import cn.com.telrinex.takeout.zmy.MyActivity;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.FileOperationUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, home offline and picking a city, run through the launcher (needs the stub server). */
@RunWith(RobolectricTestRunner.class)
public class TakeoutStartTest {

	private static final Callable<Boolean> BRANDS_LOADED = new Callable<Boolean>() {
		public Boolean call() {
			return App.app.mBrandMap.size() > 0;
		}
	};

	@Test
	public void launcherOpensFourPagesAndHomeShowsTheCitysBrands() throws Exception {
		// 4 is the id saved with the city name; startIn returns once brands have loaded, so the
		// grid is already filled.
		MainActivity main = Host.startIn("深圳", 4);
		assertEquals(Arrays.asList("必胜客", "肯德基"), Host.homeBrands());
		Class<?>[] pages = { ZhouBianActivity.class, MyActivity.class, MoreActivity.class };
		int[] buttons = { R.id.button2, R.id.button3, R.id.button4 };
		for (int i = 0; i < pages.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Each bottom button swaps the page MainActivity hosts; the current activity's class
			// shows which one is on screen.
			assertEquals(pages[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
		main.goMain();
		assertEquals(AreaActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void offlineHomeShowsTheBundledBrandsUntilTheNetworkReturns() throws Exception {
		ActivityUtil.saveCity("深圳", 4, RuntimeEnvironment.getApplication());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored later.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.start();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Host.home().getProgressFlag();
			}
		});
		// Offline, home shows the 7 bundled brands and writes their images.
		assertEquals(7, Host.homeBrands().size());
		assertTrue(Host.homeBrands().contains("棒约翰"));
		// The image file is named by replayUrl from the server path; at least 1024 bytes rules out
		// an empty file.
		assertTrue(new File(App.app.comm.getAppDataPath() + "img/"
				+ ImageUtil.replayUrl("photo/brand/1335333622.jpg")).length() >= 1024);

		shadowOf(cm).setActiveNetworkInfo(network);
		// Restoring the network info alone sends nothing; the broadcast is what makes the app load
		// again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitFor(BRANDS_LOADED);
		assertEquals(Arrays.asList("必胜客", "肯德基"), Host.homeBrands());
	}

	@Test
	public void choosingACityFromTheSearchReloadsHome() throws Exception {
		final MainActivity main = Host.start();
		// No city is saved in this test, so it waits for the app to open the city choice.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.cityChoice(main, false) != null;
			}
		});
		// A Latin-letter fragment is enough for the search to find the city.
		Host.pickCity(main, "shen");
		assertEquals(Arrays.asList("必胜客", "肯德基"), Host.homeBrands());
		assertEquals("深圳", ActivityUtil.readCityHz(main));
	}

	@Test
	public void aPlainAnswerToAGzipRequestIsReadAsItIs() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress() reads back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.takeout.example"), 0), 0);
		server.createContext("/", exchange -> {// a server that ignores Accept-Encoding
			byte[] body = "{\"citylist\":[]}".getBytes("UTF-8");
			// No Content-Encoding header is sent, so both the GET and the POST helper must return
			// the body unchanged.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://api.takeout.example:" + server.getAddress().getPort() + "/takeout_ht/get_data.php";
		try {
			assertEquals("{\"citylist\":[]}", HttpPostGetUitl.sendGetAuto(url, 5000));
			assertEquals("{\"citylist\":[]}", HttpPostGetUitl.sendPostAuto(url, new String[] { "id" }, new String[] { "1" }, 5000));
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			server.stop(0);
		}
	}

	@Test
	public void unzipMakesTheArchivesFoldersAndWritesTheirFiles() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// A folder entry comes ahead of its file: unzipFiles must create the folder and write the
		// 3 bytes into the file.
		zip.putNextEntry(new ZipEntry("brand/"));
		zip.putNextEntry(new ZipEntry("brand/logo.jpg"));
		zip.write(new byte[] { 1, 2, 3 });
		zip.close();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img");
		FileOperationUtil.unzipFiles(new ByteArrayInputStream(bytes.toByteArray()), dir.getPath());
		assertEquals(3, new File(dir, "brand/logo.jpg").length());
	}
}
