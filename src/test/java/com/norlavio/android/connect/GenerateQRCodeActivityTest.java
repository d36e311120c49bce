/*
 * A single test opens the user's own QR code screen from the Home tab's menu, reads the
 * ImageView's bitmap back into pixels, decodes it with ZXing, and checks that the JSON it carries
 * matches the profile that completeProfile set up.
 */
package com.norlavio.android.connect;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;

import static com.norlavio.android.home.HomeSetup.openHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenerateQRCodeActivityTest {

    @Test
    public void myQrCodeCarriesMyProfile() throws Exception {
        Accounts account = Accounts.register("qr").completeProfile("Quinn");
        AppDriver app = HomeSetup.loggedIn(account);
        MainActivity main = openHome(app);
        shadowOf(main).clickMenuItem(R.id.action_qrcode);
        GenerateQRCodeActivity screen = app.until(GenerateQRCodeActivity.class, 2000);

        // The image view must hold a BitmapDrawable; any other drawable fails at the cast.
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies the pixels as ARGB ints in row order, with a stride equal to the bitmap's width.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // PURE_BARCODE tells the reader that the image is only an upright code, so it reads the
        // modules directly and does not search for the code.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        JsonObject profile = JsonParser.parseString(text).getAsJsonObject();
        // The JID is the account's user name at the test IM host.
        assertEquals(account.userName + "@im.chatapp.example", profile.get("jid").getAsString());
        assertEquals("Quinn", profile.get("profileName").getAsString());
        assertEquals("Male", profile.get("gender").getAsString());
        assertEquals("Manila, Philippines", profile.get("location").getAsString());
        // Born on 1 January 1980.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1980), profile.get("age").getAsString());
    }
}
