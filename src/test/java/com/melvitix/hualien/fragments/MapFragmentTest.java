/*
 * Tests MapFragment, the activity that places a target marker on a SupportMapFragment's map and
 * draws a route from the device location as polylines. Each test sets or disables the location
 * through AppRun and starts the map from the train or bus screens or from the intent target
 * builds. It then waits for polylines, an alert message or the first fix. The last test holds
 * AsyncTask work in a list, so the activity can be destroyed while its route load is pending. It
 * then runs those tasks and checks that nothing was drawn.
 */
package com.melvitix.hualien.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melvitix.hualien.AppRun;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** The map screen, its target marker and the route from the current location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class MapFragmentTest {

	@Test
	public void trainStationMapShowsMarkerTitleAndRoute() {
		// The fix at 23.97, 121.6 is what the route's first point is compared with below.
		AppRun.setLocation(23.97, 121.6);
		MainActivity main = AppRun.main();
		AppRun.clickMenu(main, 8);
		main.findViewById(R.id.traffic_menu_btn_01).performClick();
		TrafficTrainFragment train = AppRun.next(main, TrafficTrainFragment.class);
		train.findViewById(R.id.traffic_train_content_btn05).performClick();
		MapFragment activity = AppRun.next(train, MapFragment.class);
		final GoogleMap map = map(activity);
		// The route loads asynchronously; the wait ends once any polyline is drawn.
		AppRun.waitUntil(() -> !map.getPolylines().isEmpty());

		assertEquals("鐵路", AppRun.title(activity).toString());
		Marker marker = map.getMarkers().get(0);
		assertEquals("花蓮火車站", marker.getTitle());
		// The marker keeps the full-precision point, while the route's last point below ends at
		// 121.6015.
		assertEquals(new LatLng(23.99331, 121.601504), marker.getPosition());
		assertEquals(R.drawable.icon_map_att, marker.getIcon().getResourceId());
		// The camera is centred on the marker.
		assertEquals(marker.getPosition(), map.getCameraUpdate().getTarget());
		List<Polyline> route = map.getPolylines();
		assertEquals(new LatLng(23.97, 121.6), route.get(0).getPoints().get(0));
		List<LatLng> end = route.get(route.size() - 1).getPoints();
		assertEquals(new LatLng(23.99331, 121.6015), end.get(end.size() - 1));
		// Once the route is drawn, the loading dialog exists but has closed. A null dialog would
		// throw here.
		assertFalse(AppRun.dialog().isShowing());
	}

	/** A bus station map (no category sent) far from the current location: the bus title, the default icon, no route. */
	@Test
	public void noRouteShowsErrorDirections() {
		// A fix far from Hualien, so no route can be found.
		AppRun.setLocation(35.68, 139.69);
		TrafficBusFragment bus = AppRun.start(TrafficBusFragment.class, new Intent());
		bus.findViewById(R.id.traffic_bus_content_btn08).performClick();
		MapFragment activity = AppRun.next(bus, MapFragment.class);
		// Waits for the error_directions alert instead of for a route.
		AppRun.waitUntil(() -> activity.getString(R.string.error_directions).equals(AppRun.alertMessage()));
		assertEquals("客運", AppRun.title(activity).toString());
		Marker marker = map(activity).getMarkers().get(0);
		assertEquals("花蓮客運總站", marker.getTitle());
		assertEquals(R.drawable.icon_map_att, marker.getIcon().getResourceId());
		assertTrue(map(activity).getPolylines().isEmpty());
	}

	@Test
	public void locationOffShowsItsError() {
		AppRun.locationOff();
		MapFragment activity = AppRun.start(MapFragment.class, target("1"));
		// With location off, the error alert shows right at start and no marker is placed.
		assertEquals(activity.getString(R.string.error_location_service_is_disabled), AppRun.alertMessage());
		assertTrue(map(activity).getMarkers().isEmpty());
	}

	/** Shop categories 1 food, 2 stay, 3 gift; with no fix yet the route waits for the first one. */
	@Test
	public void categoryIconAndRouteOnFirstFix() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is on but no location is set yet, so there is no fix at start.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		int[] icons = { R.drawable.icon_map_food, R.drawable.icon_map_stay, R.drawable.icon_map_gift };
		// Category i + 1 selects icons[i]: "1" food, "2" stay, "3" gift.
		for (int i = 0; i < icons.length; i++) {
			MapFragment activity = AppRun.start(MapFragment.class, target(String.valueOf(i + 1)));
			assertEquals("店家位置", AppRun.title(activity).toString());
			assertEquals(icons[i], map(activity).getMarkers().get(0).getIcon().getResourceId());
			assertTrue(map(activity).getPolylines().isEmpty());
		}
		// A fresh activity for category 2, whose route can appear only after the fix set next.
		final GoogleMap map = map(AppRun.start(MapFragment.class, target("2")));
		AppRun.setLocation(23.97, 121.6);
		AppRun.waitUntil(() -> !map.getPolylines().isEmpty());
		// The fix adds the route but no second marker.
		assertEquals(1, map.getMarkers().size());
		assertEquals(R.drawable.icon_map_stay, map.getMarkers().get(0).getIcon().getResourceId());
	}

	/** Left and back before the first fix, the route still loads on it; closed while it loads, the dialog goes and nothing is drawn. */
	@Test
	public void pausedBeforeFixThenClosedWhileLoading() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		List<Runnable> tasks = new ArrayList<Runnable>();
		// AsyncTask work is queued into tasks instead of running, so the route load stays pending.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		StubServer.start();
		ActivityController<MapFragment> controller = Robolectric.buildActivity(MapFragment.class, target("2")).setup();
		GoogleMap map = map(controller.get());
		// Pausing and resuming before the fix must not stop the route from loading on it.
		controller.pause().resume();
		AppRun.setLocation(23.97, 121.6);
		// The fix starts the route load, which should show the loading dialog.
		AppRun.settle(50);
		Dialog loading = AppRun.dialog();
		assertTrue(loading != null && loading.isShowing());
		// Destroying the activity must close the dialog even though the route load has not run.
		controller.pause().stop().destroy();
		assertFalse(loading.isShowing());
		// The held tasks run only after destroy; the empty-polyline check shows they draw nothing
		// on the old map.
		for (Runnable task : tasks)
			task.run();
		AppRun.settle(300);
		assertTrue(map.getPolylines().isEmpty());
	}

	/** The intent ShopContentFragment's map button builds. */
	private static Intent target(String category) {
		// point is sent as "lat,lng" text. mapTitle is a string resource id, while title and
		// address are plain text.
		return new Intent(RuntimeEnvironment.getApplication(), MapFragment.class)
				.putExtra("mapTitle", R.string.shop_map_title)
				.putExtra("title", "店家").putExtra("address", "花蓮市")
				.putExtra("category", category).putExtra("point", "23.98,121.61");
	}

	private static GoogleMap map(MapFragment activity) {
		// Looked up in the activity's support fragment manager, so the map fragment must already
		// be attached.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}
}
