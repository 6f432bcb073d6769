/*
 * Shared helpers for the Robolectric tests. They read back the messages sent to Unity from the
 * log, rotate an activity, and swap the SdkConfig singleton for one whose load applies an extra
 * change. They also catch System.exit calls and report the exit status.
 */
package com.dallania.sdkbridge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.dallania.sdkbridge.config.SdkConfig;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

public class TestSupport {

    /** What Unity received: "object method message" for each UnitySendMessage. */
    public static List<String> unity() {
        // substring(17) drops the "UnitySendMessage " prefix, which is exactly 17 characters,
        // leaving object, method and message.
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("UnitySendMessage ")).map(msg -> msg.substring(17))
                .collect(Collectors.toList());
    }

    public static boolean unityGot(String message) {
        return unity().contains(message);
    }

    /** Turns the device to landscape, as a rotation does. */
    public static void rotate(ActivityController<? extends Activity> controller) {
        // Copying the current configuration keeps every other field, so only the orientation
        // differs in the delivered change.
        Configuration rotated = new Configuration(controller.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
    }

    public interface ConfigChange {
        void apply(SdkConfig config) throws Exception;
    }

    /** Makes every later config load end with this change. */
    public static void overrideConfig(ConfigChange change) throws Exception {
        // Writing the private static _instance by reflection puts this subclass in the singleton's
        // place. Its load runs the normal load, then the change, wrapping any checked exception in
        // a RuntimeException because the override declares none.
        setConfig(new SdkConfig() {
            @Override
            public void load(Context context) {
                super.load(context);
                try {
                    change.apply(this);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static void resetConfig() throws Exception {
        // Writes null into _instance, dropping any override.
        setConfig(null);
    }

    private static void setConfig(SdkConfig config) throws Exception {
        Field instance = SdkConfig.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, config);
    }

    /** Runs the action and returns the status it exits with, or null when it does not exit. */
    public static Integer exitStatus(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // The manager allows every permission check so the action runs as usual, but turns an exit
        // into an ExitException carrying the status. The previous manager is restored in finally,
        // even if the action throws something else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitException e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * As a SecurityException subclass it is unchecked, so it can leave Runnable.run and reach the
     * catch in exitStatus.
     */
    static class ExitException extends SecurityException {
        final int status;

        ExitException(int status) {
            this.status = status;
        }
    }
}
