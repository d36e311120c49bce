/*
 * Defines what the activation screen must offer its presenter: prompts and dialogs, navigation,
 * field setters, and getters that return the current field text and picture files. The presenter
 * compares getIdType and getExpirationDate with their ...Default counterparts to tell a chosen
 * value from the placeholder. It tests the other text getters against the empty string, so they
 * are expected to return non-null text. Generic errors arrive through OnGenericErrorListener.
 */
package com.norlavio.android.wallet.activation;

import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.utils.OnGenericErrorListener;

import java.io.File;

public interface AdvancedActivationView extends OnGenericErrorListener
{
    void showIdTypeSelectionPrompt();

    void hideIdTypeSelectionPrompt();

    void showExpirationDateSelectionPrompt();

    void showInvalidExpirationDatePrompt();

    void showDateSetLowerThanTresholdDialog();

    void toggleExpirationOn();

    void setExpirationDateFieldVisibility(boolean visible);

    String getIdType();

    String getIdTypeDefault();

    String getExpirationDate();

    String getExpirationDateDefault();

    File getIdFront();

    File getIdBack();

    void setIdTypeFieldEnabled(boolean enable);

    /**
     * Takes an Android View visibility constant such as View.VISIBLE or View.GONE.
     */
    void setBackPicturePanelVisibility(int visibility);

    boolean idHasTwoSides();

    void setSubmitButtonEnabled(boolean enabled);

    void setIdTypes(ResponseObject[] idTypes);

    void togglePicturesCount();

    void setIdTypeFieldValue(String value);

    void setExpirationDateFieldValue(String value);

    void showIdOtherTypeInputPrompt();

    void showActivationSendingSuccessPrompt();

    boolean isIdExpirationOn();

    void setActivationProgressVisible(boolean isVisible);

    void navigateToPreviousScreen();

    void showVmoneyConnectionFailedPrompt();

    void showSignUpFailedPrompt();

    void setCityFieldValue(String city);

    void showKycProfileRetrieveFailedPrompt();

    void navigateToFrontPictureTaking(File outputFile);

    void navigateToBackPictureTaking(File outputFile);

    String getCity();

    String getGovernmentIdNumber();

    String getMaritalStatus();

    String getNationality();

    String getOccupatiion();

    String getNatureOfWork();

    String getEmployer();

    String getMothersMaidenName();

    String getPlaceOfBirth();
}
