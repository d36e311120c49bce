/*
 * Does the forgot-password work for a presenter. It checks the email format against Android's
 * email pattern and posts a reset request in the background, registering itself as the request's
 * listener. The request's result arrives through onRequestSuccess or onRequestFailure, and each
 * path makes one presenter callback, either success or failure.
 */
package com.norlavio.android.login.forgotpassword;

import android.content.Context;
import android.util.Patterns;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.login.ForgotPasswordRequest;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

public class ForgotPasswordWorkerImpl implements ForgotPasswordWorker, PostRequestListener {
    ForgotPasswordPresenter forgotPasswordPresenter;

    public ForgotPasswordWorkerImpl(ForgotPasswordPresenter forgotPasswordPresenter) {
        this.forgotPasswordPresenter = forgotPasswordPresenter;
    }

    @Override
    public boolean checkRequiredFields(final boolean emailValidated) {
        // The email is the only required field, so the check is just the validation flag the
        // presenter passes in.
        return (emailValidated);
    }

    @Override
    public boolean validateEmailFormat(final String emailAddress) {
        if (emailAddress == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    @Override
    public void requestPasswordReset(final Context context, final String emailAddress) {
        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
        forgotPasswordRequest.setEmail(emailAddress);

        JsonRequest jsonRequest = JsonRequest.generateForgotPasswordRequest(forgotPasswordRequest);

        // Passing this makes the worker the listener for the request's outcome; the email travels
        // inside the JsonRequest built above.
        PostRequestAsync task = new PostRequestAsync(context, this);
        try {
            task.executeOnExecutor(PostRequestAsync.THREAD_POOL_EXECUTOR, jsonRequest);
        }
        catch (RejectedExecutionException e) {

        }
    }

    @Override
    public void onRequestSuccess(String result) {
        // A null body counts as failure. Otherwise the body is parsed as a JsonResponse, and
        // success is reported only for a non-null response whose code equals the SUCCESSFUL code;
        // any other code reports failure.
        if (result != null) {
            Gson gson = new Gson();
            JsonResponse jsonResponse = gson.fromJson(result, JsonResponse.class);

            if (jsonResponse != null
                    && ResponseCode.SUCCESSFUL.getResponseCode().equals(jsonResponse.getResponseCode()))
                forgotPasswordPresenter.onSuccessfulPasswordReset();
            else
                forgotPasswordPresenter.onFailedPasswordReset();
        }
        else
            forgotPasswordPresenter.onFailedPasswordReset();
    }

    @Override
    public void onRequestFailure() {
        // A transport failure takes the same presenter failure path as an unsuccessful response
        // code.
        forgotPasswordPresenter.onFailedPasswordReset();
    }
}
