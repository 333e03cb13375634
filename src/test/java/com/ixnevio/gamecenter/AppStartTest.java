/*
 * Robolectric tests that launch the app as a player does and walk the first-run dialogs: the
 * consent notice, the privacy dialog, and the exit confirmation after a refusal. Native graphics
 * mode lets screenshot draw real pixels into a PNG. Consent is read back through
 * SharePreferenceUtl to check what each path stores.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.ixnevio.notification.SharePreferenceUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start as a player meets it, from the manifest's launcher activity. Also the README's
 * start command: it saves what the screen shows to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Launches the activity the manifest names as launcher, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Finds the launcher through the package manager rather than naming a class, and requires
        // exactly one so the test follows the manifest.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Idling runs work the activity posted during start-up, such as showing the first dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void click(Dialog dialog, String idName) {
        // Looks the button up by resource name, so an id missing from the layout fails with a
        // NullPointerException on performClick.
        View button = dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(idName, "id", dialog.getContext().getPackageName()));
        button.performClick();
        // Idling lets whatever the click posted, such as the next dialog or an activity start,
        // happen before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void screenshot(Dialog dialog, String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        // A decor view that was never laid out has size 0, and createBitmap rejects zero sizes, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs does nothing if the folder already exists; a file of the same name is
        // overwritten.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void appStartReadsSettingsAndFirstRunShowsTheConsentNotice() throws Exception {
        Activity activity = launch();
        // Start-up has read the settings that mark the region as CN.
        assertTrue(CommonCapabilities.getInstance().isRegionCN());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertTrue(notice.isShowing());
        screenshot(notice, "start.png");
        // The launcher stays open while the notice waits for an answer.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void agreeStoresConsentAndOpensTheGameAndALaterRunSkipsTheDialogs() throws Exception {
        Activity activity = launch();
        click(ShadowDialog.getLatestDialog(), "ixnevio_dialog_yes_button");
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Agreeing to both dialogs must start the game, finish the launcher and store consent.
        click(privacy, "ixnevio_dialog_yes_button");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameCenterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(SharePreferenceUtl.getYinsiValue(activity));

        // With consent stored, a second launch goes straight to starting the game and finishes.
        Activity second = launch();
        assertEquals(GameCenterActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    @SuppressWarnings("removal")
    public void refuseAsksToConfirmAndConfirmExits() throws Exception {
        Activity activity = launch();
        click(ShadowDialog.getLatestDialog(), "ixnevio_dialog_yes_button");
        // Agree on the notice, then refuse the privacy dialog, which brings up an AlertDialog
        // asking to confirm.
        click(ShadowDialog.getLatestDialog(), "ixnevio_dialog_cancel_button");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());

        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException carrying the status, so the test process
        // survives; checkPermission is left empty so every other check, including the later
        // restore, passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        String exit = null;
        try {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally so later tests run without this manager, whether or not exit was
            // called.
            System.setSecurityManager(previous);
        }
        assertEquals("exit 0", exit);
        assertTrue(activity.isFinishing());
        // A refusal must leave no consent stored.
        assertTrue(!SharePreferenceUtl.getYinsiValue(activity));
    }
}
