/*
 * Drives the advanced wallet activation form. It reacts to clicks, list picks and text edits from
 * the view, rechecks every required field after each change, and turns the form into an
 * AdvancedActivationRequest on submit. It owns a worker and registers itself as all three of the
 * worker's listeners. ID type lists, KYC profile data, camera files and the activation result
 * therefore all come back into this class, which then updates the view. The chosen ID type and any
 * typed 'Others' name are held here between calls and read when the request is built.
 */
package com.norlavio.android.wallet.activation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import com.norlavio.android.R;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.kyc.KycProfile;
import com.norlavio.android.models.api.wallet.AdvancedActivationRequest;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AdvancedActivationPresenterImpl implements AdvancedActivationPresenter
{
    private AdvancedActivationView advancedActivationView;
    private AdvancedActivationWorker advancedActivationWorker;

    /**
     * The ID type object sent with the request. It stays null until the retrieved list supplies
     * the default or the user picks an entry, and submitting reads its name.
     */
    private ResponseObject selectedIdType;

    /**
     * Name typed for an 'Others' ID. When non-null it replaces the selected type's name as the
     * request description, and it is cleared on every new list pick.
     */
    private String otherIdTypeName;

    /**
     * Receives the file made by the worker and hands it to the view's front-side camera screen.
     */
    private OnCameraOutputFileCreateListener idFrontCameraOutputCreated = new OnCameraOutputFileCreateListener()
    {
        @Override
        public void onCameraOutputFileCreate(File outputFile)
        {
            advancedActivationView.navigateToFrontPictureTaking(outputFile);
        }

        @Override
        public void onCameraOutputFileCreateFailed()
        {
        }
    };

    /**
     * Same as the front listener, but opens the back-side camera screen.
     */
    private OnCameraOutputFileCreateListener idBackCameraOutputCreated = new OnCameraOutputFileCreateListener()
    {
        @Override
        public void onCameraOutputFileCreate(File outputFile)
        {
            advancedActivationView.navigateToBackPictureTaking(outputFile);
        }

        @Override
        public void onCameraOutputFileCreateFailed()
        {
        }
    };

    public AdvancedActivationPresenterImpl(AdvancedActivationView advancedActivationView)
    {
        this.advancedActivationView = advancedActivationView;
        // The presenter is passed as all three listeners, so every worker callback lands in this
        // class.
        this.advancedActivationWorker = new AdvancedActivationWorkerImpl(this, this, this);
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by view ID; IDs not listed reach the default case and are ignored.
        switch (view.getId())
        {
            case R.id.advancedActivationTypeOfId:
                advancedActivationView.showIdTypeSelectionPrompt();
                break;
            case R.id.advancedActivationExpiration:
                advancedActivationView.showExpirationDateSelectionPrompt();
                break;
            case R.id.advancedActivationButtonSubmit:
                sendActivationRequest(view.getContext());
                break;
            // The 'off' button is the one showing while expiration is off, so clicking it turns
            // expiration on and shows the date field. Revalidating is needed because the date
            // requirement depends on this toggle.
            case R.id.advancedActivationExpirationOff:
                advancedActivationView.toggleExpirationOn();
                advancedActivationView.setExpirationDateFieldVisibility(true);
                validateAllFields();
                break;
            case R.id.advancedActivationExpirationOn:
                advancedActivationView.toggleExpirationOn();
                advancedActivationView.setExpirationDateFieldVisibility(false);
                validateAllFields();
                break;
            // Clicking 'front only' switches to two-sided and shows the back panel; the 'front and
            // back' case below does the reverse. Revalidation follows because two-sided mode also
            // requires a back picture.
            case R.id.advancedActivationButtonFrontOnly:
                advancedActivationView.togglePicturesCount();
                advancedActivationView.setBackPicturePanelVisibility(View.VISIBLE);
                validateAllFields();
                break;
            case R.id.advancedActivationButtonFrontAndBack:
                advancedActivationView.togglePicturesCount();
                advancedActivationView.setBackPicturePanelVisibility(View.GONE);
                validateAllFields();
                break;
            // The worker creates the file synchronously and calls the matching listener, which
            // opens the camera for that side.
            case R.id.advancedActivationButtonFrontPicturePanel:
                advancedActivationWorker.createCameraOutputFile(idFrontCameraOutputCreated);
                break;
            case R.id.advancedActivationButtonBackPicturePanel:
                advancedActivationWorker.createCameraOutputFile(idBackCameraOutputCreated);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Any spinner pick can change a required field, so the whole form is rechecked.
        validateAllFields();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Every keystroke in a watched field rechecks the form, so the submit button follows the
        // current text.
        validateAllFields();
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    /**
     * Builds the request from the view's current field values and hands it, with the picture
     * files, to the worker. Progress is shown first and hidden again by the success or failure
     * callback.
     */
    private void sendActivationRequest(Context context)
    {
        advancedActivationView.setActivationProgressVisible(true);
        // The back file is sent only for two-sided IDs; otherwise null is passed.
        File back = advancedActivationView.idHasTwoSides() ? advancedActivationView.getIdBack() : null;

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // Storage key for the ID image, built from the user name: for user name 'user1' it becomes
        // 'user1/id/merged.jpg'.
        String key = userProfile.getUserName() + "/id/merged.jpg";
        String expirationDate = advancedActivationView.getExpirationDate();

        AdvancedActivationRequest request = new AdvancedActivationRequest();
        request.setNationality(advancedActivationView.getNationality());
        request.setBirthplace(advancedActivationView.getPlaceOfBirth());
        request.setOccupation(advancedActivationView.getOccupatiion());
        request.setNatureOfWork(advancedActivationView.getNatureOfWork());
        request.setGovIdNumber(advancedActivationView.getGovernmentIdNumber());
        request.setMotherMaidenName(advancedActivationView.getMothersMaidenName());
        request.setMaritalStatus(advancedActivationView.getMaritalStatus());
        request.setEmployer(advancedActivationView.getEmployer());
        request.setCheersPhotoType(selectedIdType);
        // The description is the text entered through onOtherIdTypeInput if any, otherwise the
        // selected type's name.
        request.setDescription(otherIdTypeName != null ? otherIdTypeName : selectedIdType.getName());
        request.setPhotokey(key);
        // The expiration date is sent only while expiration is on. StringHelper.dateStringToLong
        // converts it to a number, which is sent as its decimal string.
        if (advancedActivationView.isIdExpirationOn())
        {
            request.setExpirationDate(Long.valueOf(StringHelper.dateStringToLong(expirationDate)).toString());
        }

        advancedActivationWorker.sendActivation(context, advancedActivationView.getIdFront(), back, request);
    }

    @Override
    public void onDateSet(String date)
    {
        // A date reported through this callback is always answered with the invalid-date prompt
        // and is never stored.
        advancedActivationView.showInvalidExpirationDatePrompt();
    }

    @Override
    public void onDateSetLowerThanEqualEighteen(String date)
    {
        try
        {
            // Parses the date in 'dd MMM yyyy' form, which yields midnight of that day, and
            // compares it with the current time minus 24 hours. Today's date gives today's
            // midnight, which is later than that cutoff, so it is written to the field and the
            // form is rechecked. Yesterday's date gives yesterday's midnight, earlier than the
            // cutoff except at the exact moment of midnight, so it is rejected with the prompt.
            Date givenDate = new SimpleDateFormat("dd MMM yyyy").parse(date);
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.HOUR, -24);
            if (givenDate.before(calendar.getTime()))
            {
                advancedActivationView.showInvalidExpirationDatePrompt();
            }
            else
            {
                advancedActivationView.setExpirationDateFieldValue(date);
                validateAllFields();
            }
        }
        catch (ParseException e)
        {
        }
    }

    @Override
    public void onDateSetLowerThanTreshold()
    {
        advancedActivationView.showDateSetLowerThanTresholdDialog();
    }

    @Override
    public void onIdTypesRetrieve(ResponseObject[] idTypes)
    {
        // While no type is chosen, the default is the first entry named exactly "Driver's
        // License". A type already chosen is kept when the list is fetched again on resume.
        for (ResponseObject responseObject : idTypes)
        {
            // Set default to Driver's License
            if (selectedIdType == null && responseObject.getName().equals("Driver's License"))
            {
                selectedIdType = responseObject;
                advancedActivationView.setIdTypeFieldValue(selectedIdType.getName());
                break;
            }
        }
        // The list is handed to the view and the field is enabled even when no default was found.
        advancedActivationView.setIdTypes(idTypes);
        advancedActivationView.setIdTypeFieldEnabled(true);
    }

    @Override
    public void onIdTypesRetrieveFailed()
    {
        // The field is re-enabled after a failed fetch so the user can still open it, though no
        // list is set.
        advancedActivationView.setIdTypeFieldEnabled(true);
    }

    @Override
    public void onGenericError()
    {
        // Also re-enables the ID type field, so the form stays usable after a failed fetch.
        advancedActivationView.setIdTypeFieldEnabled(true);
        advancedActivationView.onGenericError();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Takes the picked item from the list's adapter and clears any earlier typed name, so an
        // old 'Others' text is not sent with a different type.
        selectedIdType = (ResponseObject) adapterView.getAdapter().getItem(position);
        otherIdTypeName = null;
        advancedActivationView.hideIdTypeSelectionPrompt();
        advancedActivationView.setIdTypeFieldValue(selectedIdType.getName());
        // "Others" asks the user to type the kind of ID
        if (selectedIdType.getName().equals("Others"))
        {
            advancedActivationView.showIdOtherTypeInputPrompt();
        }
        validateAllFields();
    }

    @Override
    public void onOtherIdTypeInput(String otherIdType)
    {
        // Keeps the typed name apart from the selected object. The typed name becomes the
        // description sent in the request.
        otherIdTypeName = otherIdType;
        advancedActivationView.hideIdTypeSelectionPrompt();
        advancedActivationView.setIdTypeFieldValue(otherIdType);
        validateAllFields();
    }

    @Override
    public void validateAllFields()
    {
        boolean setSubmitButtonEnabled = false;
        // The ID type and expiration count as chosen when the field text differs from the view's
        // placeholder text; an ID without an expiry date needs none.
        boolean hasIdTypeSelected = !advancedActivationView.getIdType().equals(advancedActivationView.getIdTypeDefault());
        boolean hasExpirationDateSelected = !advancedActivationView.isIdExpirationOn()
                || !advancedActivationView.getExpirationDate().equals(
                advancedActivationView.getExpirationDateDefault());
        // A picture counts only if its file object is non-null and exists on disk. Example: for a
        // two-sided ID with only the front taken, the back check gives false, and the front check
        // cannot turn it true again.
        boolean hasIdPicture = true;
        if (advancedActivationView.idHasTwoSides())
        {
            hasIdPicture = advancedActivationView.getIdBack() != null
                    && advancedActivationView.getIdBack().exists();
        }
        hasIdPicture &= advancedActivationView.getIdFront() != null && advancedActivationView.getIdFront().exists();
        setSubmitButtonEnabled = hasIdPicture && hasExpirationDateSelected && hasIdTypeSelected;
        // Each of the nine text fields must also be non-empty. The city is filled from the KYC
        // profile, so until it arrives submit stays disabled unless the city is typed.
        setSubmitButtonEnabled &= !advancedActivationView.getCity().equals("");
        setSubmitButtonEnabled &= !advancedActivationView.getEmployer().equals("");
        setSubmitButtonEnabled &= !advancedActivationView.getGovernmentIdNumber().equals("");
        setSubmitButtonEnabled &= !advancedActivationView.getMaritalStatus().equals("");
        setSubmitButtonEnabled &= !advancedActivationView.getNationality().equals("");
        setSubmitButtonEnabled &= !advancedActivationView.getOccupatiion().equals("");
        setSubmitButtonEnabled &= !advancedActivationView.getNatureOfWork().equals("");
        setSubmitButtonEnabled &= !advancedActivationView.getMothersMaidenName().equals("");
        setSubmitButtonEnabled &= !advancedActivationView.getPlaceOfBirth().equals("");
        advancedActivationView.setSubmitButtonEnabled(setSubmitButtonEnabled);
    }

    @Override
    public void retrieveIdTypes(Context context)
    {
        advancedActivationWorker.retrieveIdTypes(context);
    }

    @Override
    public void retrieveKycProfile(Context context)
    {
        advancedActivationWorker.retrieveKycProfile(context);
    }

    @Override
    public void onAdvancedActivationSuccess()
    {
        // Hides the progress shown by sendActivationRequest before reporting the outcome.
        advancedActivationView.setActivationProgressVisible(false);
        advancedActivationView.showActivationSendingSuccessPrompt();
    }

    @Override
    public void onAdvancedActivationFailed()
    {
        advancedActivationView.setActivationProgressVisible(false);
        advancedActivationView.onGenericError();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // Any button of a dialog that uses this presenter as its click listener leaves the screen.
        advancedActivationView.navigateToPreviousScreen();
    }

    @Override
    public void onVmoneyConnectionFailed()
    {
        advancedActivationView.showVmoneyConnectionFailedPrompt();
    }

    @Override
    public void onVmoneySignUpFailed()
    {
        advancedActivationView.showSignUpFailedPrompt();
    }

    @Override
    public void onVmoneyMobileNumberAlreadyUsed()
    {
    }

    @Override
    public void onKycProfileRetrieve(KycProfile kycProfile)
    {
        // The city from the KYC profile fills the city field, one of the fields validateAllFields
        // requires.
        advancedActivationView.setCityFieldValue(kycProfile.getCity());
    }

    @Override
    public void onKycProfileRetrieveFailed()
    {
        advancedActivationView.showKycProfileRetrieveFailedPrompt();
    }
}
