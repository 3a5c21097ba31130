package com.tormetia.culturarocafort;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Stack;

import stubs.server.ContentServer;

/**
 * Plays the phone's part for the tests and the start command: the stand-in content server stands
 * for the outside hosts, the services that the app starts are run here as the system would run
 * them, and the work queued on the main thread runs when asked.
 */
public class AppHost {

	static {
		// Constants reads the server's address once, when it is first loaded.
		ContentServer.startOnce();
	}

	/**
	 * The app keeps its singletons and flags in static fields, which outlive one test in
	 * Robolectric's shared class loader: each test starts them afresh, as a new process would.
	 */
	public static void newProcess() throws Exception {
		File root = new File(R.class.getResource("R.class").toURI()).getParentFile();
		resetStatics(root, "com.tormetia.culturarocafort");
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	private static void resetStatics(File dir, String pkg) throws Exception {
		for (File file : dir.listFiles()) {
			String name = file.getName();
			if (file.isDirectory()) {
				resetStatics(file, pkg + "." + name);
			} else if (name.endsWith(".class")) {
				for (Field field : Class.forName(pkg + "." + name.replace(".class", "")).getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()) {
						field.setAccessible(true);
						Class<?> type = field.getType();
						field.set(null, type == Stack.class ? new Stack() : type == boolean.class ? false
								: type == int.class ? 0 : type.isPrimitive() ? field.get(null) : null);
					}
				}
			}
		}
	}

	/** Starts the app as a user does the first time, and lets it go through the first run. */
	public static MainActivity startApp() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		runServices();
		return activity;
	}

	/** Runs every service that the app has started, in order, and delivers what they broadcast. */
	public static void runServices() throws Exception {
		idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName())
					.asSubclass(IntentService.class);
			Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
