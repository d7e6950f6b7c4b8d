/*
 * Drives MainActivity under Robolectric through its buttons, back key, menu and shake callback,
 * checking the dialogs raised, the intents started, the stored setting and the flash blinking.
 * Each test sets the SIM country on the shadow TelephonyManager before creating the activity,
 * since which offer appears depends on it. Dialog clicks idle the main looper so posted work runs
 * before assertions. Camera tests install RecordingCamera, whose shared static log is cleared
 * before the activity starts and then compared with the expected sequence of flash modes and
 * releases.
 */
package flash.alerts.phonecall.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Expected link for a listed country; the menu test also accepts the same link with partner2
	 * in place of partner1.
	 */
	private static final String PARTNER1 = "market://details?id=com.UCMobile.intl&referrer=utm_source%3Dpartner1%2540example";
	private static final String GAME = "market://details?id=vicko.game.ninja.jumping.turtle.spring";

	/**
	 * The country must be set before setup, because the offer choice in b_HoTroUC is fixed once
	 * the activity is created.
	 */
	private static MainActivity start(String simCountry) {
		setSimCountry(simCountry);
		return Robolectric.setupActivity(MainActivity.class);
	}

	private static void setSimCountry(String simCountry) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
	}

	/**
	 * ShadowAlertDialog keeps only the most recent dialog, so a later dialog replaces an earlier
	 * one here.
	 */
	private static AlertDialog latestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private static String titleOf(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/**
	 * Idling runs whatever the button's listener posted to the main thread, so started activities
	 * and finishing are visible to the next assertion.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * getNextStartedActivity consumes the intent from the shadow's queue, so each started intent
	 * can be checked once.
	 */
	private static void assertStarted(MainActivity activity, String link) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(link, started.getDataString());
	}

	@Test
	public void startShowsTheMainScreen() {
		MainActivity activity = start("us");
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		for (int id : new int[] { R.id.btnOnOff, R.id.btnPro, R.id.btnMore, R.id.btnExit }) {
			assertTrue(((Button) activity.findViewById(id)).getText().length() > 0);
		}
		assertNotNull(activity.getActionBar());
		// onCreateOptionsMenu is called directly on a fake menu, so it must inflate
		// action_settings into it and return true.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void moreShowsTheBrowserOfferForAListedCountryAndYesOpensItsLink() {
		MainActivity activity = start("vn");
		activity.findViewById(R.id.btnMore).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals("Đề xuất cho bạn!", titleOf(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertStarted(activity, PARTNER1);
	}

	@Test
	public void moreShowsTheGameOfferElsewhereAndNoOnlyDismisses() {
		MainActivity activity = start("us");
		activity.findViewById(R.id.btnMore).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals("Spring Jumping Turtle Ninja!", titleOf(dialog));
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// Null means "No" started nothing, not even a later queued intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void settingStoresTheChosenRowAndShowsItCheckedAgain() {
		MainActivity activity = start("us");
		activity.findViewById(R.id.btnPro).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals("Setting - Flash Alerts On/Off", titleOf(dialog));
		// With nothing stored, row 0 is checked by default.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(1);
		// Preference file and key share one name; the -1 default makes a missing value fail
		// instead of passing as 0.
		assertEquals(1, activity.getSharedPreferences("shake.to.flash.free", 0).getInt("shake.to.flash.free", -1));

		activity.findViewById(R.id.btnPro).performClick();
		// Reopening reads the stored row back, so row 1 must now be checked.
		assertEquals(1, latestDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void exitFinishesTheActivity() {
		MainActivity activity = start("vn");
		activity.findViewById(R.id.btnExit).performClick();
		// On the exit dialog the negative button is the one that finishes.
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backShowsTheOffer() {
		MainActivity activity = start("us");
		activity.onBackPressed();
		AlertDialog dialog = latestDialog();
		assertEquals("Spring Jumping Turtle Ninja!", titleOf(dialog));
		assertFalse(activity.isFinishing());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertStarted(activity, GAME);
	}

	@Test
	public void menuItemShowsTheOfferAndYesOpensAPartnerLink() {
		MainActivity activity = start("vn");
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		String link = shadowOf(activity).getNextStartedActivity().getDataString();
		// The menu may open either partner link, so both are accepted; the message shows which
		// link was seen.
		assertTrue(link, link.equals(PARTNER1) || link.equals(PARTNER1.replace("partner1", "partner2")));
	}

	@Test
	public void hearShakeShowsAToast() {
		start("us").hearShake();
		assertEquals("Don't shake me, bro!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browserOfferOnlyForAListedCountry() {
		// An empty country leaves b_HoTroUC false at start, while HoTroUC() reads the SIM country
		// again on each call, as the later changes show.
		MainActivity activity = start("");
		assertFalse(activity.b_HoTroUC);
		setSimCountry("vn");
		assertTrue(activity.HoTroUC());
		setSimCountry("us");
		assertFalse(activity.HoTroUC());
	}

	@Test
	@Config(shadows = RecordingCamera.class)
	public void aCameraWithOnlyFlashOffHasNoFlashSoTestFlashOnlyReleasesItAndNhayDenFlash2ShowsAnError() {
		// The flash modes set on this parameters object apply to the cameras the app opens later,
		// as the assertions on it show.
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
		camera.release();
		// Clears this camera's own release so only the app's calls are counted.
		RecordingCamera.calls.clear();
		MainActivity activity = start("us");
		assertFalse(activity.hasFlash());
		activity.findViewById(R.id.btnOnOff).performClick();
		// Two seconds leaves time for any blinking to run; the log must then hold two releases and
		// no flash-mode change.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, parameters.getFlashMode());
		assertEquals(Collections.nCopies(2, "released"), RecordingCamera.calls);

		// On a camera without flash this shows an Error dialog whose positive button finishes the
		// activity.
		activity.NhayDenFlash2();
		AlertDialog dialog = latestDialog();
		assertEquals("Error", titleOf(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	/** Records the flash mode of every setParameters call, and the release, of the cameras that the app opens. */
	@Implements(Camera.class)
	public static class RecordingCamera extends ShadowCamera {
		/**
		 * Static so it outlives each shadow instance and must be cleared per test; copy-on-write
		 * because NhayDenFlash2 appends from its own thread while the test thread reads.
		 */
		static final List<String> calls = new CopyOnWriteArrayList<>();

		@Implementation
		@Override
		protected void setParameters(Camera.Parameters parameters) {
			// Logs the mode being set before passing it on.
			calls.add(parameters.getFlashMode());
			super.setParameters(parameters);
		}

		/**
		 * Per shadow instance, so each camera counts its own first release.
		 */
		private boolean released;

		/** Counts only a camera's first release: Camera.finalize releases it again on the finalizer thread. */
		@Implementation
		@Override
		protected void release() {
			if (!released) {
				calls.add("released");
			}
			released = true;
			super.release();
		}
	}

	@Test
	@Config(shadows = RecordingCamera.class)
	public void testFlashBlinksThirtyStepsThenReleasesTheCamera() {
		RecordingCamera.calls.clear();
		MainActivity activity = start("us");
		activity.findViewById(R.id.btnOnOff).performClick();
		// Step 1 logs off, step 2 torch, and so on; checking the last entry every 50 ms catches a
		// missed or doubled tick.
		for (int step = 1; step <= 30; step++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			assertEquals("step " + step, step % 2 == 0 ? "torch" : "off", RecordingCamera.calls.get(RecordingCamera.calls.size() - 1));
		}
		// Thirty entries means exactly one mode change per step and no release yet.
		assertEquals(30, RecordingCamera.calls.size());
		// One more 50 ms tick releases the camera as the 31st entry.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals("released", RecordingCamera.calls.get(30));
		assertEquals(31, RecordingCamera.calls.size());
	}

	@Test
	@Config(shadows = RecordingCamera.class)
	public void nhayDenFlash2BlinksTwentyTimesOnItsThreadThenReleasesTheCamera() throws InterruptedException {
		RecordingCamera.calls.clear();
		start("us").NhayDenFlash2();
		// NhayDenFlash2 runs off the main thread, so the test polls real time, at most 100 × 50 ms
		// = 5 s, until a release appears.
		for (int wait = 0; wait < 100 && !RecordingCamera.calls.contains("released"); wait++) {
			Thread.sleep(50);
		}
		// 21 entries are 20 mode changes, torch first and off at index 19, then the release.
		assertEquals(21, RecordingCamera.calls.size());
		assertEquals("torch", RecordingCamera.calls.get(0));
		assertEquals("off", RecordingCamera.calls.get(19));
		assertEquals("released", RecordingCamera.calls.get(20));
	}
}
