package com.lorbero.weblib;

import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part only (Robolectric stands for the device): everything of the app's own onCreate
 * still runs. On a device Retrofit sees the Dalvik VM and delivers callbacks on the main thread,
 * SoLoader finds a native library folder, and Fresco decodes with its native code; here the JVM
 * has none of these, so they are set up the way the device would have them. Each test is a new
 * device with new folders in the same JVM, so what a new process starts without is reset here:
 * FileProvider's static cache of folder roots and the StrictMode policies an earlier test's
 * screens set (a policy that kills the process would otherwise outlive that test). An ended
 * process's objects are never collected inside a later one: the earlier tests' applications,
 * with their open databases, stay reachable, so the garbage collector does not report them to
 * this test's StrictMode as leaks.
 */
public class TestWebLibApplication extends WebLibApplication {

    private static final List<TestWebLibApplication> EARLIER = new ArrayList<>();

    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EARLIER.add(this);
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
