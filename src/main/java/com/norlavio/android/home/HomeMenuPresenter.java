/*
 * Makes the home menu presenter act as a click listener for views.
 */
package com.norlavio.android.home;

import android.view.View;

public interface HomeMenuPresenter extends View.OnClickListener {
}
