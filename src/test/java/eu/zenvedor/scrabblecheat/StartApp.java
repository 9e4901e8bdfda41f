package eu.zenvedor.scrabblecheat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: mvn -q test -Dtest=StartApp opens the app and saves a screenshot of its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Printed so the run shows where under target the picture went.
		System.out.println("Screenshot: " + new Screen().screenshot("start.png"));
	}
}
