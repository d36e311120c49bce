/*
 * A guest with no session goes through the introduction and chooses to peek inside. The test
 * checks that the main screen opens on the People tab with a visible PeopleFragment. Tapping the
 * Messages tab must then raise a prompt whose buttons offer login and sign-up.
 */
package com.norlavio.android.main;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.norlavio.android.AppDriver;
import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.people.PeopleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityGuestTest {

    @Test
    public void aGuestBrowsesPeopleAndIsAskedToLogInOrSignUpForOtherTabs() throws Exception {
        // Ends any earlier session, so the app launches as a guest onto the introduction.
        Session.endProcess();
        AppDriver app = AppDriver.launch();
        IntroductionActivity intro = app.until(IntroductionActivity.class, 5000);
        ((ViewPager) intro.findViewById(R.id.viewPager)).setCurrentItem(1);
        app.run(200);
        intro.findViewById(R.id.introSkip).performClick();
        app.run(500);
        intro.findViewById(R.id.introPeekInside).performClick();

        MainActivity main = app.until(MainActivity.class, 5000);
        app.run(1000);
        assertTrue(main.findViewById(R.id.buttonPeople).isSelected());
        // No fragment is registered under BaseActivity.TAG on the guest's main screen.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(BaseActivity.TAG));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PeopleFragment && f.isVisible()));

        main.findViewById(R.id.buttonMessages).performClick();
        app.run(200);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The positive button offers login and the negative button offers sign-up.
        assertEquals(main.getString(R.string.label_login), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(main.getString(R.string.lable_signup), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
