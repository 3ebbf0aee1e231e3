package org.ta.easy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.activity.Loader;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CheckCode;
import org.ta.easy.queries.api.CodeAuthorization;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.stubs.TaxiServer;
import org.ta.easy.utils.base.BaseHelper;

/** Runs screens as Android would and waits for what they start: shared by the tests and the launcher. */
public final class Screens {
	private Screens() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the main looper and the background requests run until an activity is started, or null after the time. */
	public static Intent next(long millis) throws InterruptedException {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
		return started[0];
	}

	/** Lets the main looper and the background requests run until the condition holds; false if the time runs out first. */
	public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; idle(50)) {
			if (condition.getAsBoolean()) return true;
		}
		return condition.getAsBoolean();
	}

	/** Runs what is due on the main looper, lets the clock and the real threads move on for a moment. */
	public static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * A client who signed in before and starts the app again: the code asked and checked at the stand-in server, the service id,
	 * its address and the client kept as the sign-in screens keep them, then Loader started, which logs in. Returns the screen
	 * Loader opens (MapAddressPickUp), or null.
	 */
	public static Intent signIn(int service, String host, String phone) throws Exception {
		TaxiServer.start();
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		TaxiService taxi = new TaxiService();
		taxi.setId(service);
		taxi.setProtocol("https://");
		taxi.setIp(host + ":443");
		TaxiService.getInstance().changeTaxi(taxi);
		Customer.getInstance().changeClient(new Customer());
		Customer.getInstance().setPhone(phone);
		boolean[] done = {false};
		new CodeAuthorization(new CodeAuthorization.Message(taxi, phone, false), new CodeAuthorization.OnGetSMSTaskListener() {
			public void onSuccess(String number, String code) {
				done[0] = true;
			}

			public void onServerException(String message) {
			}

			public void onError(ServerFails fail) {
			}
		});
		await(() -> done[0], 10000);
		new CheckCode(new Options(taxi, Customer.getInstance()), TaxiServer.codeOf(service, phone), new CheckCode.OnCheckCodeTaskListener() {
			public void onSuccess(Customer customer) {
				Customer.getInstance().changeClient(customer);
				done[0] = false;
			}

			public void onServerError(int error) {
			}

			public void onError(ServerFails error) {
			}
		});
		await(() -> !done[0], 10000);
		app().getSharedPreferences("settingService", 0).edit().putInt("id", service).putString("ip", host + ":443").commit();
		new BaseHelper(app()).addUser(service, Customer.getInstance());
		open(new Intent(app(), Loader.class));
		return next(15000);
	}

	/** The visible texts of a screen, one view a line. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			out.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** Draws the screen into a PNG file. */
	public static void png(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
