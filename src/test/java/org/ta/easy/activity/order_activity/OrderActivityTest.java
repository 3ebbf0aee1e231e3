package org.ta.easy.activity.order_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.Authorization;
import org.ta.easy.queries.api.CheckCode;
import org.ta.easy.queries.api.CodeAuthorization;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.stubs.TaxiServer;
import org.ta.easy.utils.base.BaseHelper;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
	static final String PHONE = "+380671234567";

	// signs in to the Mykolaiv service through the app's own queries and keeps what the sign-in screens keep
	@Before
	public void signIn() throws Exception {
		TaxiServer.start();
		List<TaxiService> list = new ArrayList<>();
		new TaxiServices(Screens.app(), null, new TaxiServices.OnTaxiServiceTaskListener() {
			public void onSuccess(List<TaxiService> services) { list.addAll(services); }
			public void onError(ServerFails error) { }
			public void onCacheRead() { }
		});
		assertTrue(Screens.await(() -> !list.isEmpty(), 10000));
		TaxiService.getInstance().changeTaxi(list.get(0));
		Customer.getInstance().setPhone(PHONE);
		Customer.getInstance().setCode(null);
		boolean[] done = new boolean[1];
		new CodeAuthorization(new CodeAuthorization.Message(TaxiService.getInstance(), PHONE, false), new CodeAuthorization.OnGetSMSTaskListener() {
			public void onSuccess(String phone, String code) { done[0] = true; }
			public void onServerException(String message) { }
			public void onError(ServerFails fail) { }
		});
		assertTrue(Screens.await(() -> done[0], 10000));
		String code = TaxiServer.codeOf(1, PHONE);
		done[0] = false;
		new CheckCode(new Options(TaxiService.getInstance(), Customer.getInstance(), null), code, new CheckCode.OnCheckCodeTaskListener() {
			public void onSuccess(Customer customer) { done[0] = true; }
			public void onServerError(int error) { }
			public void onError(ServerFails error) { }
		});
		assertTrue(Screens.await(() -> done[0], 10000));
		Customer.getInstance().setCode(code);
		Activity host = Robolectric.buildActivity(Activity.class).get();
		done[0] = false;
		new Authorization(Screens.app(), "", new Authorization.OnAuthorizeTaskListener() {
			public void onSuccess(Order order, boolean haveOrder) { done[0] = true; }
			public void onUnPaid(Order order) { }
			public void onUnRated(int idOrder) { }
			public void onServiceTariffs(TaxiServiceTariffs tariffs) {
				TaxiService.getInstance().setTariffsList(tariffs);
				new BaseHelper(Screens.app()).addSettings(tariffs.getContentValues());
			}
			public void onTopOrders(List<AddressPush> from, List<AddressPush> to) { }
			public void onServiceInfo(TaxiServiceInfo info) { new BaseHelper(Screens.app()).addSettings(info.getContentValues()); }
			public void onServiceSettings(LatLng at, TaxiServiceSettings settings, double measure, String currency, boolean cashless) {
				TaxiService.getInstance().setCurrency(currency);
				TaxiService.getInstance().setCashless(cashless);
				TaxiService.getInstance().setMeasure(R.string.measure_km);
				TaxiService.getInstance().setSettings(settings, host);
			}
			public void onProfileEmpty(Requirements requirements, Customer user) { }
			public void onError(ServerFails failType) { }
			public void onComplete() { }
			public void onNotAuthorized(String phone, String code) { }
		});
		assertTrue(Screens.await(() -> done[0], 10000));
		// the pick-up screen's order: Soborna 12 to the railway station
		Order.getInstance().cleanAll();
		Order.getInstance().setRoad(new ArrayList<>(Arrays.asList(new AddressPush("Mykolaiv", "Soborna", "12", "", 46.9727, 31.9946),
				new AddressPush("Mykolaiv", "Pryvokzalna Square", "1", "", 46.9563, 32.0482))));
	}

	private static Activity open() throws Exception {
		Intent intent = new Intent(Screens.app(), OrderActivity.class).putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(Order.getInstance()));
		return Screens.open(intent);
	}

	// what the stand-in map holds: route lines and markers
	static List<Object> mapObjects(Activity screen) throws Exception {
		Object fragment = ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map);
		java.lang.reflect.Field map = fragment.getClass().getDeclaredField("map");
		map.setAccessible(true);
		java.lang.reflect.Field objects = map.get(fragment).getClass().getDeclaredField("objects");
		objects.setAccessible(true);
		return (List<Object>) objects.get(map.get(fragment));
	}

	private static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithRouteAndPrice() throws Exception {
		Activity screen = open();
		assertTrue(Screens.await(() -> text(screen, R.id.order_price).length() > 0 && Screens.texts(screen).contains("Minivan"), 10000));
		Screens.idle(6000);
		System.out.println(Screens.texts(screen));
		System.out.println(mapObjects(screen));
	}
}
