/*
 * Robolectric tests for the first start of the app. A fresh launch shows six introduction pages,
 * with the skip control hidden on the first and last page. Skip jumps to the last page, and the
 * seen_intro flag in cheers_data keeps the next launch from showing the pages again. Two more
 * tests check that the log-in and register buttons open their screens with the expected input
 * fields.
 */
package com.norlavio.android.introduction;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.registration.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    @Test
    public void firstStartShowsTheIntroductionPagesAndMarksThemSeen() throws Exception {
        // Without seen_intro stored, a launch must reach IntroductionActivity.
        AppDriver app = AppDriver.launch();
        IntroductionActivity intro = app.until(IntroductionActivity.class, 5000);

        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewPager);
        View skip = intro.findViewById(R.id.introSkip);
        // Six pages means indexes 0 to 5; skip is hidden on page 0.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(View.GONE, skip.getVisibility());

        // Once the pager moves to page 1, skip is shown.
        pager.setCurrentItem(1);
        app.run(200);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Skip moves the pager to the last page, index 5, where skip is hidden again.
        skip.performClick();
        app.run(500);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.GONE, skip.getVisibility());

        // The false default means the assertion passes only if the flag was actually written.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("cheers_data", Context.MODE_PRIVATE)
                .getBoolean("seen_intro", false));
        intro.finish();
        // After the intro closes, a new launch must settle on a screen other than the
        // introduction.
        assertFalse(AppDriver.launch().run(1000) instanceof IntroductionActivity);
    }

    @Test
    public void logInOpensTheLoginScreen() throws Exception {
        AppDriver app = AppDriver.launch();
        // The log-in button must open LoginActivity with username and password fields and a
        // visible log-in button.
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introLogin).performClick();
        LoginActivity login = app.until(LoginActivity.class, 2000);
        assertTrue(login.findViewById(R.id.usernameText) instanceof EditText);
        assertTrue(login.findViewById(R.id.passwordText) instanceof EditText);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
    }

    @Test
    public void registerOpensTheRegistrationScreen() throws Exception {
        AppDriver app = AppDriver.launch();
        // The register button must open RegisterActivity with email, password and confirmation
        // fields and a non-empty create-account text.
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introRegister).performClick();
        RegisterActivity register = app.until(RegisterActivity.class, 2000);
        assertTrue(register.findViewById(R.id.editTextEmail) instanceof EditText);
        assertTrue(register.findViewById(R.id.editTextPassword) instanceof EditText);
        assertTrue(register.findViewById(R.id.editTextConfirmPassword) instanceof EditText);
        assertTrue(((TextView) register.findViewById(R.id.registerCreateAccount)).getText().length() > 0);
    }
}
