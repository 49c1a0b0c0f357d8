/*
 * Drives the my tab's data helpers end to end. One test signs in through the OAuth screen, saves
 * two favourites and checks that only one comes back, both from the fetch and in the server's
 * saved state file. The other stores a card naming photo files and checks that editing the card,
 * then deleting it, removes the files it no longer names.
 */
package cn.com.telrinex.takeout.zmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.zbean.HistoryBean;
import cn.com.telrinex.takeout.zbeans.CusBean;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.CusQuery;
import cn.com.telrinex.takeout.zutil.getdata.ShoucangUtil;

import com.zaltador.oauth.activity.OAuthActivity;
import com.zaltador.oauth.util.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the my tab's jobs rest on: favourites the server keeps, a card's photo files. */
@RunWith(RobolectricTestRunner.class)
public class MyTabRulesTest {

	@Test
	public void favouritesOfNoKnownBranchAreDroppedAndRemovedFromTheServer() throws Exception {
		// Signs in through the real login screen with a test account; the session id is read only
		// after the screen finishes, and every ShoucangUtil call below needs it.
		OAuthActivity login = Robolectric.buildActivity(OAuthActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OAuthActivity.class).putExtra("extra", "Auth_Bus_Api"))
				.setup().get();
		((EditText) login.findViewById(Util.getIdByReflection(login, "id", "et_account"))).setText("test@takeout.example");
		((EditText) login.findViewById(Util.getIdByReflection(login, "id", "et_pwd"))).setText("test123");
		login.findViewById(Util.getIdByReflection(login, "id", "btn_login")).performClick();
		Host.waitFor(() -> login.isFinishing());
		String sid = AccountManager.getSessionId(App.app);
		// Ids 50 and 1003 are both accepted on send, yet the fetch below is expected to return
		// only 1003, so 50 is the favourite this test treats as having no known branch.
		for (int id : new int[] { 50, 1003 }) {
			HistoryBean fav = new HistoryBean();
			fav.setId(id);
			fav.setName("店" + id);
			fav.setTime("20240101120000");
			assertTrue(ShoucangUtil.sendData(sid, fav));
		}
		ArrayList<HistoryBean> favs = ShoucangUtil.getData(sid);
		assertEquals(1, favs.size());
		assertEquals(1003, favs.get(0).getId());
		// Waits two seconds of wall time before reading the server's state file, so the removal of
		// favourite 50 has time to be written there.
		long end = System.currentTimeMillis() + 2000;
		Host.waitFor(() -> System.currentTimeMillis() > end);
		// The server's state lives in run/state.json beside the hosts file named by
		// jdk.net.hosts.file; no favourite left in its favs array may have branch "50".
		File hosts = new File(System.getProperty("jdk.net.hosts.file"));
		JSONArray kept = new JSONObject(new String(Files.readAllBytes(Paths.get(hosts.getParent(), "run", "state.json")),
				StandardCharsets.UTF_8)).getJSONArray("favs");
		for (int i = 0; i < kept.length(); i++) {
			assertFalse("50".equals(kept.getJSONObject(i).getString("branch")));
		}
		// Deletes the surviving favourite by its server id, so the account does not carry it into
		// the next run.
		ShoucangUtil.delData(sid, favs.get(0).getServerID());
	}

	@Test
	public void aCardsPhotoFilesGoWhenTakenOffItAndWithTheCard() throws Exception {
		Host.start();
		// Four one-byte files in the camera image folder give the card real files to remove; the
		// card is saved naming only a and b, each name ended by a semicolon.
		File dir = new File(ActivityUtil.getCamerImagePath());
		dir.mkdirs();
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg", "d.jpg" }) {
			Files.write(new File(dir, name).toPath(), new byte[] { 1 });
		}
		assertTrue(CusQuery.addData(App.app, App.app.comm, new CusBean(0, "店", "", "", "", "", "a.jpg;b.jpg;", "", "", "", "", "")));
		CusBean card = CusQuery.getData(null, false).get(0);
		// an edit that keeps b, adds c and d, then takes d off again before saving
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList("b.jpg", "c.jpg"));
		// getNoSaveImage returns, in the same semicolon form, the names in the list that the saved
		// string lacks: d.jpg is in the list but not in "b.jpg;c.jpg;".
		assertEquals("d.jpg;", CusQuery.getNoSaveImage("b.jpg;c.jpg;", new ArrayList<String>(Arrays.asList("b.jpg", "c.jpg", "d.jpg"))));
		// Saving with b and c deletes a.jpg, which the card named before but not now, and the
		// stored context becomes the new list joined with trailing semicolons.
		assertTrue(CusQuery.updateData(card, photos));
		assertFalse(new File(dir, "a.jpg").exists());
		assertTrue(new File(dir, "b.jpg").exists() && new File(dir, "c.jpg").exists());
		assertEquals("b.jpg;c.jpg;", CusQuery.getData(null, false).get(0).getContext());
		// Deleting the card removes every photo file it still names and leaves no card rows
		// behind.
		assertTrue(CusQuery.delete(card));
		assertFalse(new File(dir, "b.jpg").exists() || new File(dir, "c.jpg").exists());
		assertEquals(0, CusQuery.getData(null, false).size());
	}
}
