/*
 * Resolves the app's own launch intent as a home screen would, builds that activity through
 * Robolectric's full create-start-resume setup, then walks the window's view tree depth-first and
 * prints each button label in layout order.
 */
package flash.alerts.phonecall.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: does the launcher's part under Robolectric, the app's host here, and prints the screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Class.forName and asSubclass throw if the launch component is not an Activity, so a
		// wrong launcher entry fails here rather than at build time.
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		printButtons(activity.getWindow().getDecorView());
	}

	private static void printButtons(View view) {
		// Only ViewGroups are recursed into, so other leaf views are skipped silently.
		if (view instanceof Button) {
			System.out.println(((Button) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printButtons(group.getChildAt(i));
			}
		}
	}
}
