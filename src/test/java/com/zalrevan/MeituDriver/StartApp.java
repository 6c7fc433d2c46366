/*
 * Runs the app under Robolectric against the Server from stubs.server, started on port 3000 with
 * seed.json, with the server URL in the meitu.server property and a GPS fix set. From the launch
 * intent it builds each activity the app starts until three quiet rounds pass. It then prints the
 * shown activity's class and draws its decor view into target/screen.png.
 */
package com.zalrevan.MeituDriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.Server;

/** The start command (mvn -q test -Dtest=StartApp): the phone's part, against the backend replacement on port 3000. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Server server = Server.start(3000, "stubs/server/seed.json");
		System.setProperty("meitu.server", "http://127.0.0.1:3000");
		AppCase.gps(39.908823, 116.397470);
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> shown = null;
		// follow the activities the app starts until a few seconds pass without a new one
		for (int quiet = 0; quiet < 3; ) {
			if (next != null) {
				// A previous screen that called finish() is taken through pause, stop and destroy
				// before the next is built; one still running stays alive.
				if (shown != null && shown.get().isFinishing()) shown.pause().stop().destroy();
				// The class comes from the intent's component, and setup() runs create, start and
				// resume with this intent.
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				quiet = 0;
			} else {
				// Each quiet round idles one second of looper time plus a 200 ms sleep, so the
				// loop ends after about three such rounds with no new start.
				quiet++;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(200); // replies come on OkHttp's threads
			shadowOf(Looper.getMainLooper()).idle();
			// Popping the shown activity's next started intent means an intent is followed only
			// once.
			next = shadowOf(shown.get()).getNextStartedActivity();
		}
		Activity a = shown.get();
		System.out.println(a.getClass().getSimpleName() + " is shown");
		View decor = a.getWindow().getDecorView();
		// The decor view already has its laid-out size, and NATIVE graphics mode makes draw()
		// produce real pixels.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("its picture: target/screen.png");
		server.stop();
	}
}
