/*
 * Checks the prompt offering an app update. The test writes a version list into the server's run
 * directory naming a newer version, then logs in. It waits for the prompt fragment by its tag,
 * checks the dialog's texts, and presses the positive button to start the store intent. The
 * process is renewed around each test and the list file is deleted after each.
 */
package com.norlavio.android.utils.updatechecker;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.main.AppProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdatePromptTest {

    /** The store page stand-in's list of published versions (stubs/servers/web). */
    private final Path store = Paths.get(System.getProperty("server.run.dir"), "store-versions.txt");

    @Before
    @After
    public void newProcess() throws Exception {
        AppProcess.renew();
    }

    @After
    public void unpublish() throws Exception {
        // deleteIfExists also covers a test that failed before writing the file.
        Files.deleteIfExists(store);
    }

    @Test
    public void aNewerVersionInTheStorePromptsAnUpdate() throws Exception {
        // One line: the package name and the version 1.1.
        Files.write(store, "com.norlavio.android 1.1\n".getBytes(StandardCharsets.UTF_8));
        AppDriver app = HomeSetup.loggedIn(Accounts.register("upd").completeProfile("Uma"));
        MainActivity main = (MainActivity) app.current();
        // The prompt comes asynchronously after log-in, so the test waits up to 5000 for its tag.
        app.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(AppUpdatePrompt.TAG) != null, 5000);
        AppUpdatePromptFragment prompt = (AppUpdatePromptFragment) main.getSupportFragmentManager().findFragmentByTag(AppUpdatePrompt.TAG);
        AlertDialog dialog = (AlertDialog) prompt.getDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle().toString());
        assertEquals("Cheeriest 1.1 is available. Update now?", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.norlavio.android", store.getDataString());
    }
}
