/*
 * Application subclass that, at startup, turns on Crashlytics collection, installs MultiDex,
 * deletes the Firebase instance ID and initializes MapKit with the key from TaxiService. It also
 * holds one app-wide Order, which activities and other components reach through the static get
 * helpers.
 */
package org.ta.easy;

import android.app.Activity;
import android.app.Application;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.yandex.mapkit.MapKitFactory;

import java.io.IOException;

import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;

public class Main extends MultiDexApplication {
	/**
	 * Volatile so that an Order set on one thread is seen by readers on other threads; it stays
	 * null until setOrder is called.
	 */
	private volatile Order mOrder;


	@Override
	public void onCreate() {
		super.onCreate();

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		MultiDex.install(this);

		try {
			FirebaseInstanceId.getInstance().deleteInstanceId();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The API key is set before initialize, as MapKit requires.
		MapKitFactory.setApiKey(TaxiService.getInstance().getYandex_key());
		MapKitFactory.initialize(this);
	}

	public static Main get(Activity a) {
		// The cast only succeeds when the manifest declares Main as the application class;
		// otherwise it throws ClassCastException.
		return (Main) a.getApplication();
	}

	public static Main get(Application a) {
		return (Main) a;
	}

	public void setOrder(Order o) {
		mOrder = o;
	}

	public Order getOrder() {
		return mOrder;
	}
}
