/*
 * Launches the app once and waits for any of three outcomes: the city prompt, loaded brands, or
 * being offline with home's progress done. If the city prompt appears it picks a city, then saves
 * a screenshot and prints the visible texts.
 */
package cn.com.telrinex.takeout.main;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app from its launcher to the home page, choosing the city
 * -Dcity (default 北京) when the app asks for one; writes target/start.png and prints the texts
 * on screen. Not part of the test suite: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		final MainActivity main = Host.start();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// && binds tighter than ||, so being offline counts only once home's progress flag
				// is down.
				return Host.cityChoice(main, false) != null || App.app.mBrandMap.size() > 0
						|| !App.app.netState && !Host.home().getProgressFlag();
			}
		});
		if (Host.cityChoice(main, false) != null) {
			Host.pickCity(main, System.getProperty("city", "北京"));
		}
		Host.waitFor(new Callable<Boolean>() {// the logos
			public Boolean call() {
				// Never done: this just runs the looper for the full 2000 ms.
				return false;
			}
		}, 2000);
		File png = new File("target/start.png");
		Host.screenshot(main, png);
		for (String text : Host.texts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
