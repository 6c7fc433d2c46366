// Stand-in for the Baidu location SDK's LocationClient: reports the LocationManager's last GPS fix on start/requestLocation and every scan span while started.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			report();
		}
	};

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	public void unRegisterLocationListener(BDLocationListener l) {
		listeners.remove(l);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
		handler.removeCallbacks(once);
	}

	/** Asks for one more report; it arrives only if the client is started by then. */
	public int requestLocation() {
		handler.post(once);
		return 0;
	}

	private void report() {
		// Only the LocationManager's last GPS fix is read, with no report when there is none,
		// whereas Baidu's client locates through its own service.
		Location fix = started ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		if (fix == null)
			return;
		BDLocation location = new BDLocation(fix, option.needAddress);
		for (BDLocationListener l : listeners.toArray(new BDLocationListener[0]))
			l.onReceiveLocation(location);
	}
}
