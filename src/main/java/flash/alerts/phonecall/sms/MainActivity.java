/*
 * Runs a screen that flashes the camera LED in a short burst, stores an on/off alert setting,
 * loads a banner ad and offers app-store promotions. At creation the SIM country code sets
 * b_HoTroUC. That flag picks which of two store listings the back key, the menu item and the More
 * and Exit buttons each offer. The flash path runs through hasFlash, which opens and keeps the
 * legacy Camera, then NhayDenFlash_Call, which toggles the torch on a 50 ms Handler chain and
 * releases the camera when the intProcess countdown runs out. The flash methods share the camera
 * and params fields, and turnOnFlash and turnOffFlash do nothing until getCamera has set both.
 */
package flash.alerts.phonecall.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Random;

public class MainActivity extends Activity {

	/**
	 * Starts as true until onCreate replaces it with the HoTroUC result; true selects the first
	 * store listing in every promotion dialog, false the second.
	 */
	Boolean b_HoTroUC = true;
	/**
	 * Opened by getCamera and kept across calls; set back to null whenever it is released, so a
	 * null check tells every flash method whether a camera is held.
	 */
	private Camera camera;
	/**
	 * Non-null only after getCamera read the parameters once; turnOnFlash and turnOffFlash re-read
	 * it before each change.
	 */
	Parameters params;
	SharedPreferences pre;
	SharedPreferences.Editor editor;
	/**
	 * Remaining toggle steps of the current burst; NhayDenFlash resets it to 30 and each Handler
	 * tick lowers it by one.
	 */
	int intProcess = 5;
	/**
	 * Index into the two-item On/Off list; displayFormatDialog overwrites it from preferences,
	 * where the default is 0.
	 */
	int currentFormatOnOff = 1;// mac dinh Off
	/**
	 * Index 0 to 2 into the three intensity labels, not the label number itself.
	 */
	int intensity = 1;
	private boolean hasFlash;
	private boolean isFlashOn;
	private AdView adView;

	/**
	 * Does not call super, so the back key never closes the activity; it only shows one of the two
	 * promotion dialogs.
	 */
	public void onBackPressed() {

		if (b_HoTroUC == true) {

			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle("Đề xuất cho bạn!")
					.setMessage("Tải ứng trình duyệt UC Browser tối ưu cho di động")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the store listing through the market: scheme with an
							// ACTION_VIEW intent.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.UCMobile.intl&referrer=utm_source%3Dpartner1%2540example")));
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle("Spring Jumping Turtle Ninja!")
					.setMessage("Play Spring Jumping Turtle Ninja ( Hot New Game ) Now ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vicko.game.ninja.jumping.turtle.spring")));
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}

		return;
	}

	public void ThoatUngDung() {
		// Ends the whole process with status 0 at once, so lifecycle callbacks such as onDestroy
		// do not run.
		System.exit(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings case has no break and falls into the empty default, and every item returns
		// true, so every selection counts as handled.
		switch (item.getItemId()) {
		case R.id.action_settings: {

			if (b_HoTroUC == true) {
				new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("Đề xuất cho bạn!").setMessage("Tải ứng trình duyệt UC Browser tối ưu cho di động?")
						.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Random ran = new Random();

								// one time in four the first referrer is used
								if (ran.nextInt(4) == 2) {
									MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.UCMobile.intl&referrer=utm_source%3Dpartner1%2540example")));
								} else {
									MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.UCMobile.intl&referrer=utm_source%3Dpartner2%2540example")));
								}

							}
						}).setNegativeButton("Lúc khác", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

			} else {

				new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("Spring Jumping Turtle Ninja!").setMessage("Play Spring Jumping Turtle Ninja ( Hot New Game ) Now ?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vicko.game.ninja.jumping.turtle.spring")));
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}

		}

		default: {
		}
		}
		return true;
	}

	String getContryCode() {
		// getSimCountryIso gives a lowercase ISO code, or an empty string when there is no SIM
		// country; the empty string uppercases to itself.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		return countryCode.toUpperCase();
	}

	Boolean HoTroUC() {
		String ContryCode = getContryCode().toUpperCase();

		ContryCode = ContryCode.trim().toUpperCase();

		Log.d("ContryCode", "ContryCode:" + ContryCode);

		// The && chain binds before ?:, so the result is true only when the code contains one of
		// the 30 listed codes. For example, "vn" becomes "VN", the chain is false and the method
		// returns true; "US" leaves the chain true and returns false; an empty code also returns
		// false.
		return !ContryCode.contains("VN") && !ContryCode.contains("RU") && !ContryCode.contains("IN") && !ContryCode.contains("PK") && !ContryCode.contains("BD") && !ContryCode.contains("MY")
				&& !ContryCode.contains("LK") && !ContryCode.contains("SG") && !ContryCode.contains("NG") && !ContryCode.contains("DZ") && !ContryCode.contains("NP") && !ContryCode.contains("ZA")
				&& !ContryCode.contains("OM") && !ContryCode.contains("EG") && !ContryCode.contains("QA") && !ContryCode.contains("BR") && !ContryCode.contains("AR") && !ContryCode.contains("GT")
				&& !ContryCode.contains("CO") && !ContryCode.contains("BO") && !ContryCode.contains("SV") && !ContryCode.contains("MX") && !ContryCode.contains("KZ") && !ContryCode.contains("BY")
				&& !ContryCode.contains("UZ") && !ContryCode.contains("TH") && !ContryCode.contains("KR") && !ContryCode.contains("TR") && !ContryCode.contains("GH") && !ContryCode.contains("KW") ? false : true;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate because HoTroUC reaches getSystemService through the activity
		// context.
		b_HoTroUC = HoTroUC();

		// Must come before the findViewById calls below, which return views from this layout.
		setContentView(R.layout.activity_main);

		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		pre = getSharedPreferences("shake.to.unlock.free", 0);

		pre = getSharedPreferences("shake.to.unlock.phone", 0);

		Button objButton = findViewById(R.id.btnMore);
		objButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (b_HoTroUC == true) {
					new AlertDialog.Builder(MainActivity.this)
							.setIcon(R.drawable.icon)
							.setTitle("Đề xuất cho bạn!")
							.setMessage("Tải ứng trình duyệt UC Browser tối ưu cho di động?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.UCMobile.intl&referrer=utm_source%3Dpartner1%2540example")));
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					new AlertDialog.Builder(MainActivity.this)
							.setIcon(R.drawable.icon)
							.setTitle("Spring Jumping Turtle Ninja!")
							.setMessage("Play Spring Jumping Turtle Ninja ( Hot New Game ) Now ?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vicko.game.ninja.jumping.turtle.spring")));
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();

				}

			}
		});

		Button objPro = findViewById(R.id.btnPro);
		objPro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the On/Off preference dialog rather than flashing.
				displayFormatDialog();

			}
		});

		Button objbtnOnOff = findViewById(R.id.btnOnOff);
		objbtnOnOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts one flash burst; it does nothing when hasFlash reports no usable flash.
				NhayDenFlash();

			}
		});

		Button buttonThoat = findViewById(R.id.btnExit);
		buttonThoat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (b_HoTroUC == true) {
					new AlertDialog.Builder(MainActivity.this)
							.setIcon(R.drawable.icon)
							.setTitle("Đề xuất cho bạn!")
							.setMessage("Tải ứng trình duyệt UC Browser tối ưu cho di động?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.UCMobile.intl&referrer=utm_source%3Dpartner1%2540example")));
								}
							}).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
								// This Exit choice is the only path in this dialog that closes the
								// activity.
								public void onClick(DialogInterface dialog, int which) {

									// Stop the activity
									MainActivity.this.finish();
								}
							}).show();
				} else {
					new AlertDialog.Builder(MainActivity.this)
							.setIcon(R.drawable.icon)
							.setTitle("Spring Jumping Turtle Ninja!")
							.setMessage("Play Spring Jumping Turtle Ninja ( Hot New Game ) Now ?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vicko.game.ninja.jumping.turtle.spring")));
								}
							}).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Stop the activity
									MainActivity.this.finish();
								}
							}).show();

				}

			}
		});

		// Queries the telephony service again just for logging.
		Log.d("getContryCode", "getContryCode" + getContryCode());

	}

	/**
	 * Toggles the flash on a worker thread 20 times with no delay: even i turns it on, odd i turns
	 * it off, so it ends off at i = 19 and then releases the shared camera.
	 */
	public void NhayDenFlash2() {
		hasFlash = hasFlash();
		// hasFlash has already released any camera it opened when it returns false; the OK button
		// then finishes the activity.
		if (!hasFlash) {
			AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
			alert.setTitle("Error");
			alert.setMessage("Sorry, your device doesn't support flash light!");
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// closing the application
					MainActivity.this.finish();
				}
			});
			alert.show();
			return;
		}

		// first check if camera is null
		if (camera == null) {
			getCamera(); // we perform Camera.open
		}

			Thread t1 = new Thread() {
				public void run() {
					for (int i = 0; i < 20; i++) {
						if (i % 2 == 0) {
							turnOnFlash();
						} else {
							turnOffFlash();
						}

					}

					// then we need to release it
					if (camera != null) {
						camera.release();
						camera = null;
					}

				}

			};
			t1.start();

	}

	/**
	 * Each press resets the counter to 30 and starts a new Handler chain; a press during a running
	 * burst adds a second chain, and both lower the same counter, so the burst ends sooner.
	 */
	void NhayDenFlash() {
		hasFlash = hasFlash();
		if (hasFlash) {
			if (camera == null) {
				getCamera();
			}
			// Thirty steps at 50 ms each gives a burst of about one and a half seconds.
			intProcess = 30;
			NhayDenFlash_Call();
		}

	}

	public boolean hasFlash() {
		// Opens the camera as a side effect and leaves it open when it returns true. NhayDenFlash
		// then reuses that camera instead of opening another. A camera without flash is released.
		if (camera == null) {
			getCamera();
		}
		if (camera == null) {
			return false;
		}

		Parameters parameters = camera.getParameters();

		// A null flash mode means the camera has no flash, so the camera is released at once
		// instead of being kept.
		if (parameters.getFlashMode() == null) {
			camera.release();
			camera = null;
			return false;
		}

		List<String> supportedFlashModes = parameters.getSupportedFlashModes();
		// && binds tighter than ||, so the last test matches a list whose only mode is
		// FLASH_MODE_OFF.
		if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Parameters.FLASH_MODE_OFF)) {
			camera.release();
			camera = null;
			return false;
		}

		return true;
	}

	void NhayDenFlash_Call() {
		Log.d("Vao day", "Vao day");

		// The Handler binds to the calling thread's Looper, the UI thread here, so every step runs
		// on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Trace from 30: the first tick gives 29, which is odd, so the flash turns off; 28
				// turns it on, and so on down to 0, which turns it on. The next tick reaches -1,
				// clamps to 0 and releases the camera, so there are 30 toggles over 31 ticks.
				intProcess--;
				if (intProcess < 0) {
					intProcess = 0;
					if (camera != null) {
						camera.release();
						camera = null;
					}
				}

				else {
					// toggle the flash and schedule the next step
					if (intProcess % 2 == 0) {
						turnOnFlash();
					} else {
						turnOffFlash();
					}
					// Only posts the next step and returns, so the chain does not grow the call
					// stack.
					NhayDenFlash_Call();
				}
			}
		}, 50);

	}

	private void getCamera() {

		// Camera.open throws RuntimeException when no camera can be opened; the catch leaves
		// camera null, which hasFlash reports as no flash.
		camera = null;
		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
			} catch (RuntimeException e) {
			}
		}
	}

	private void turnOnFlash() {
		// Both checks are needed because params stays null when getParameters was never reached.
		if (camera == null || params == null) {
			return;
		}
		// Reads fresh parameters so that changes made since getCamera are not overwritten with a
		// stale copy.
		params = camera.getParameters();
		params.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
		// Torch mode is applied together with starting the preview, and turnOffFlash stops the
		// preview again.
		camera.startPreview();
	}

	private void turnOffFlash() {
		if (camera == null || params == null) {
			return;
		}
		params = camera.getParameters();
		params.setFlashMode(Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
		camera.stopPreview();
	}

	private void displayFormatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The stored value is the chosen index: 0 for "Turn On", 1 for "Turn Off".
		String[] formats = { "Turn On", "Turn Off" };

		pre = getSharedPreferences("shake.to.flash.free", 0);
		editor = pre.edit();
		// The preferences file and the key share one name; the default 0 preselects "Turn On" on
		// first use.
		currentFormatOnOff = pre.getInt("shake.to.flash.free", 0);

		builder.setTitle("Setting - Flash Alerts On/Off").setSingleChoiceItems(formats, currentFormatOnOff, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pre = getSharedPreferences("shake.to.flash.free", 0);
				editor = pre.edit();
				editor.putInt("shake.to.flash.free", which);
				// commit writes synchronously, so the value is on disk before the dialog closes.
				editor.commit();
				currentFormatOnOff = which;
				dialog.dismiss();
			}
		}).show();
	}

	private void displayFormatDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] formats = { "1 - Slight", "2 - Medium", "3 - Firm" };

		pre = getSharedPreferences("shake.to.unlock.intensity", 0);
		editor = pre.edit();
		// The default 1 is an index, so the first open preselects "2 - Medium".
		intensity = pre.getInt("shake.to.unlock.intensity", 1);

		builder.setTitle("Shake Intensity").setSingleChoiceItems(formats, intensity, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pre = getSharedPreferences("shake.to.unlock.intensity", 0);
				editor = pre.edit();
				editor.putInt("shake.to.unlock.intensity", which);
				editor.commit();
				intensity = which;
				dialog.dismiss();
			}
		}).show();
	}

	public void hearShake() {
		// Only shows a short toast; nothing else in this class reacts to a shake.
		Toast.makeText(this, "Don't shake me, bro!", Toast.LENGTH_SHORT).show();
	}

}
