/*
 * One end-to-end test of the user's picture gallery, which is backed by the local S3 users bucket.
 * It seeds three one-colour photos under the user's "uploaded/" prefix, opens the gallery by
 * tapping the profile image on Home, and expects two grid items. It then adds a picked photo and
 * deletes one after confirming, checking both the grid and the bucket's keys after each step.
 * indexOf finds a photo in the grid by its colour, and keys lists the bucket through its HTTP
 * listing.
 */
package com.norlavio.android.gallery.pictures;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.norlavio.android.Pictures.isColour;
import static com.norlavio.android.home.HomeSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPicturesActivityTest {

    @Test
    public void myGalleryListsMyS3PhotosAddsOneAndDeletesOne() throws Exception {
        Accounts account = Accounts.register("gal").completeProfile("Gala");
        // Every key the test seeds or checks sits under this per-user prefix.
        String prefix = account.userName + "/uploaded/";
        putPhoto(prefix + "thumbnail", 0xFF0000);
        putPhoto(prefix + "currentProfile", 0xFF0000);
        // Two red photos and one green one are stored, yet the grid is expected to show two items,
        // one of each colour.
        putPhoto(prefix + "1450000000000", 0x00FF00);

        AppDriver app = HomeSetup.loggedIn(account);
        MainActivity main = openHome(app);
        main.findViewById(R.id.imageViewProfile).performClick();
        MyPicturesActivity screen = app.until(MyPicturesActivity.class, 2000);
        final GridView grid = (GridView) screen.findViewById(R.id.picturesGrid);
        // The photos load asynchronously, so the test polls the adapter's count instead of reading
        // it once.
        app.runUntil(() -> grid.getAdapter().getCount() == 2, 10000);
        // Grid order is not asserted; only that both colours appear.
        assertTrue(indexOf(grid, 0xFF0000) >= 0 && indexOf(grid, 0x00FF00) >= 0);

        // Add a photo picked from the device.
        File picked = new File(screen.getFilesDir(), "picked.png");
        // The picked file goes into the app's own files directory, so the Uri handed back to the
        // screen points at a readable file.
        ImageIO.write(image(0x0000FF), "png", picked);
        screen.findViewById(R.id.buttonAddPicture).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The add button must start a chooser for a result; receiveResult then answers it as if
        // the user had picked the file.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The grid shows the new photo right after the result arrives, before the upload below has
        // finished.
        assertEquals(3, grid.getAdapter().getCount());
        // The upload runs in the background; four keys means the new object has landed next to the
        // three seeded ones.
        app.runUntil(() -> keys(prefix).size() == 4, 10000);
        // The added key is the one that matches none of the three seeded names.
        String added = keys(prefix).stream().filter(k -> !k.matches(".*/(thumbnail|currentProfile|1450000000000)")).findFirst().get();
        assertTrue(isColour(bitmap(getPhoto(added)), 0x0000FF));

        // Delete the green one after confirming.
        int green = indexOf(grid, 0x00FF00);
        // Calls the long-click listener directly with the green item's position as both position
        // and id; no item view is passed.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, green, green);
        // The confirmation dialog's positive button is what performs the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntil(() -> grid.getAdapter().getCount() == 2, 10000);
        assertEquals(-1, indexOf(grid, 0x00FF00));
        // Three keys remain: thumbnail, currentProfile and the added photo.
        assertEquals(3, keys(prefix).size());
        assertFalse(keys(prefix).contains(prefix + "1450000000000"));
    }

    /** The position of the grid's first photo of about the given colour, or -1. */
    private static int indexOf(GridView grid, int rgb) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh view for each position, so each
            // item's image can be checked even if it is not on screen.
            if (isColour((ImageView) grid.getAdapter().getView(i, null, grid), rgb)) {
                return i;
            }
        }
        return -1;
    }

    /** The keys under the prefix in the users bucket of the local S3 server. */
    private static List<String> keys(String prefix) {
        List<String> keys = new ArrayList<>();
        // A GET on the bucket with a prefix query returns the S3 object listing as XML.
        try (InputStream in = new URL(usersBucket() + "?prefix=" + prefix).openStream()) {
            // Each Key element's text is taken in document order; no other part of the listing is
            // parsed.
            Matcher key = Pattern.compile("<Key>([^<]*)</Key>").matcher(new String(in.readAllBytes(), "UTF-8"));
            while (key.find()) {
                keys.add(key.group(1));
            }
        } catch (IOException e) {
            // Rethrown unchecked, so keys declares no checked exception and can be called inside
            // the runUntil conditions.
            throw new UncheckedIOException(e);
        }
        return keys;
    }
}
