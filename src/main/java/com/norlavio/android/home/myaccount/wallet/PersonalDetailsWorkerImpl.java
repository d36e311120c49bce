/*
 * Makes the two KYC network calls for the presenter. Each call builds its request object, wraps it
 * in a JsonRequest and posts it through PostRequestAsync. The reply reaches one of two listener
 * fields, which parse the JSON with Gson and pass the response code to exactly one presenter
 * callback. A null body or a transport failure leads to onGenericError in both cases.
 */
package com.norlavio.android.home.myaccount.wallet;

import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.kyc.KYCCreateRequest;
import com.norlavio.android.models.api.kyc.KYCCreateResponse;
import com.norlavio.android.models.api.kyc.KYCGetRequest;
import com.norlavio.android.models.api.kyc.KYCGetResponse;
import com.norlavio.android.models.api.kyc.KycProfile;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

public class PersonalDetailsWorkerImpl implements PersonalDetailsWorker {

	private PersonalDetailsPresenter personalDetailsPresenter;

	public PersonalDetailsWorkerImpl(
			PersonalDetailsPresenter personalDetailsPresenter) {
		this.personalDetailsPresenter = personalDetailsPresenter;
	}

	@Override
	public void sendActivationRequest(KycProfile kycRequest) {
		KYCCreateRequest kycCreateRequest = KYCCreateRequest
				.generateRequest(kycRequest);

		JsonRequest jsonRequest = JsonRequest
				.generateUpdateKYCRequest(kycCreateRequest);
		PostRequestAsync postRequestAsync = new PostRequestAsync(
				activateKycProfileRequestListener);
		try {
			// THREAD_POOL_EXECUTOR lets these requests run in parallel instead of queuing on
			// AsyncTask's serial default executor.
			postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					jsonRequest);
		} catch (RejectedExecutionException e) {

		}
	}

	/**
	 * SUCCESSFUL maps to onActivationSent, and each of the three Vmoney codes has its own
	 * callback. Any other code, such as one this app does not know, goes to
	 * onActivationSendingFailed.
	 */
	private PostRequestListener activateKycProfileRequestListener = new PostRequestListener() {

		@Override
		public void onRequestSuccess(String result) {
			// A null body is handled like a transport failure.
			if (result == null) {
				personalDetailsPresenter.onGenericError();
			} else {
				Gson gson = new Gson();

				KYCCreateResponse kycCreateResponse = gson.fromJson(result,
						KYCCreateResponse.class);
				String responseCode = kycCreateResponse.getResponseCode();
				// The parsed response must carry a non-null code, because equals is called on it
				// directly.
				if (responseCode
						.equals(ResponseCode.SUCCESSFUL.getResponseCode())) {
					personalDetailsPresenter.onActivationSent();
				} else if (responseCode
						.equals(ResponseCode.VMONEY_PHONE_ALREADY_USED
								.getResponseCode())) {
					personalDetailsPresenter.onVmoneyMobileNumberAlreadyUsed();
				} else if (responseCode
						.equals(ResponseCode.VMONEY_SIGNUP_FAILED
								.getResponseCode())) {
					personalDetailsPresenter.onVmoneySignUpFailed();
				} else if (responseCode
						.equals(ResponseCode.VMONEY_CONNECTION_ERROR
								.getResponseCode())) {
					personalDetailsPresenter.onVmoneyConnectionFailed();
				} else {
					personalDetailsPresenter.onActivationSendingFailed();
				}
			}

		}

		@Override
		public void onRequestFailure() {
			personalDetailsPresenter.onGenericError();

		}
	};

	/**
	 * The result reaches onKycProfileRetrieve, onKycProfileRetrieveFailed or onGenericError, and
	 * the presenter fills the form from one of these.
	 */
	@Override
	public void retrieveKycProfile() {
		KYCGetRequest kycCreateRequest = KYCGetRequest.generateRequest();

		JsonRequest jsonRequest = JsonRequest
				.generateGetKYCRequest(kycCreateRequest);
		PostRequestAsync postRequestAsync = new PostRequestAsync(
				retrieveKycProfileRequestListener);
		try {
			postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					jsonRequest);
		} catch (RejectedExecutionException e) {

		}

	}

	/**
	 * Only SUCCESSFUL returns the profile. Any other code triggers onKycProfileRetrieveFailed, so
	 * the presenter fills the fields from the stored user profile instead of showing an error.
	 */
	private PostRequestListener retrieveKycProfileRequestListener = new PostRequestListener() {

		@Override
		public void onRequestSuccess(String result) {
			if (result == null) {
				personalDetailsPresenter.onGenericError();
			} else {
				Gson gson = new Gson();

				KYCGetResponse kycGetResponse = gson.fromJson(result,
						KYCGetResponse.class);
				String responseCode = kycGetResponse.getResponseCode();
				if (responseCode.equals(ResponseCode.SUCCESSFUL
						.getResponseCode())) {
					// The profile comes from the getCheersKycRequirement field of the response and
					// is passed on unchanged.
					KycProfile kycProfile = kycGetResponse
							.getCheersKycRequirement();
					personalDetailsPresenter.onKycProfileRetrieve(kycProfile);

				} else {
					personalDetailsPresenter.onKycProfileRetrieveFailed();
				}
			}

		}

		@Override
		public void onRequestFailure() {
			// A transport failure shows the generic error, and the form gets no fallback values on
			// this path.
			personalDetailsPresenter.onGenericError();

		}
	};

}
