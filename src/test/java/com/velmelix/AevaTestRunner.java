package com.velmelix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric runner that leaves org.apache.http to httpclient 4.5 from Maven instead of the old
 * copies inside android-all. Every test class uses it, as the sandbox is shared between classes.
 * After each test it drops the app's singletons, as a new process would, so that the next test
 * starts with its own preferences and database.
 */
public class AevaTestRunner extends RobolectricTestRunner {

    private static final String[][] SINGLETONS = {
            {"com.velmelix.utils.PreferencesManager", "instance"},
            {"com.velmelix.db.DatabaseHelper", "instance"},
            {"com.velmelix.db.SyncDatabaseHelper", "instance"},
            {"com.velmelix.db.FactoryDatabaseHelper", "instance"},
            {"com.velmelix.net.sync.SyncHelper", "syncHelperInstance"},
            {"com.velmelix.imageloader.ImageLoader", "instance"},
            {"com.velmelix.utils.SelectImageManager", "instance"},
            {"com.velmelix.facebook.FacebookManager", "instance"},
            // its receivers would be the last test's activities
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
            // the last test's screen in front
            {"com.velmelix.AppDriver", "front"},
    };

    public AevaTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            // The app's AsyncTasks run in the background, counted for AppDriver.idle.
            ShadowPausedAsyncTask.overrideExecutor(AppDriver.ASYNC_TASKS);
            super.beforeTest(method);
        }

        @Override
        public void afterTest(Method method) {
            // The app's own threads (Notifications marks all read from one, five seconds after it
            // is shown) end with its process; left running, they would act in the next test.
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.velmelix.")) {
                        thread.getKey().interrupt();
                        try {
                            thread.getKey().join(1000);
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                        break;
                    }
                }
            }
            for (String[] singleton : SINGLETONS) {
                try {
                    Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            super.afterTest(method);
        }
    }
}
