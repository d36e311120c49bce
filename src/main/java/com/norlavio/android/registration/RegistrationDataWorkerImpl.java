/*
 * Does the registration work for the presenter: field checks, saving the chosen photo as a JPEG in
 * the app's internal files directory, and submitting the profile. updateUserProfile stores the
 * activity and the profile in fields that every later callback and helper reads, so it must run
 * before registerDeviceToken or any request callback. With the photo flag set, it first posts the
 * profile to the server and continues from onRequestSuccess; otherwise it goes straight to the
 * local save. The local save's success callback starts the S3 uploads, device token registration
 * and photo records, then tells the presenter. Errors reach the presenter as messages.
 */
package com.norlavio.android.registration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.norlavio.android.aws.utils.AWSConstants;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.userprofile.UserProfileRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.DownloadImagesFromS3Task;
import com.norlavio.android.workers.PersistS3PhotoAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.RegisterDeviceTokenAsync;
import com.norlavio.android.workers.UpdateUserProfileAsync;
import com.norlavio.android.workers.UploadFileToS3Async;
import com.norlavio.android.workers.UploadThumbnailToS3Async;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.io.FileUtils;
import org.joda.time.LocalDate;
import org.joda.time.Years;

public class RegistrationDataWorkerImpl implements RegistrationDataWorker, PostRequestListener {

	private final String TAG = RegistrationDataWorkerImpl.class.getName();
	/**
	 * One Gson instance both serializes the outgoing request and parses the server reply.
	 */
	private final Gson gson = new Gson();
	private UserProfile userProfile;
	private String profilePicFileName;
	/**
	 * Set only in updateUserProfile. The request callbacks, registerDeviceToken and the Play
	 * services check dereference it, so they throw a NullPointerException if it was never set.
	 */
	private Activity context;

	RegistrationDataPresenter registrationDataPresenter;

	public RegistrationDataWorkerImpl(RegistrationDataPresenter presenter) {
		registrationDataPresenter = presenter;
	}

	@Override
	public void updateUserProfile(Activity context, UserProfile userProfile, ResponseObject genderObject,
			boolean hasProfilePic) {
		this.context = context;
		this.userProfile = userProfile;

		// True sends the profile to the server first and defers the local save to
		// onRequestSuccess; false saves locally at once.
		if (hasProfilePic) {
			AppLocationManager appLocationManager = AppLocationManager.getInstance();
			Location location = appLocationManager.getLocation();

			UserProfileRequest userProfileRequest = new UserProfileRequest();
			userProfileRequest.setEmail(userProfile.getEmail());
			userProfileRequest.setAccessToken(userProfile.getAccessToken());
			userProfileRequest.setDeviceUid(userProfile.getDeviceUid());
			userProfileRequest.setBirthDayTimeStamp(userProfile.getBirthDayTimeStamp());
			userProfileRequest.setCity(userProfile.getCity());
			userProfileRequest.setGenderId(genderObject);
			userProfileRequest.setProfileName(userProfile.getProfileName());
			userProfileRequest.setAboutMe(userProfile.getAboutMe());

			// Coordinates are sent only when the location manager returns a location; otherwise
			// the request leaves them unset.
			if (location != null) {
				userProfileRequest.setLatitude(location.getLatitude());
				userProfileRequest.setLongitude(location.getLongitude());
			}

			// The request pairs the create-profile endpoint path with the request object
			// serialized to JSON.
			JsonRequest jsonRequest = new JsonRequest(HttpHelper.getCreateUserProfilePath(), gson.toJson(userProfileRequest));

			// This worker is the listener, so the reply arrives in onRequestSuccess or
			// onRequestFailure.
			PostRequestAsync task = new PostRequestAsync(context, this);

			// If the executor rejects the task, it is dropped and no callback follows.
			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);

			} catch (RejectedExecutionException e) {
			}

		} else {
			updateUserProfile();
		}
	}


	@Override
	public void onRequestSuccess(String rawResponse) {
		// Only a non-null reply whose code equals the SUCCESSFUL code goes on to the local save. A
		// null reply or any other code shows the generic error.
		if (rawResponse != null) {
			JsonResponse registerResponse = gson.fromJson(rawResponse, JsonResponse.class);

			if (ResponseCode.SUCCESSFUL.getResponseCode().equals(registerResponse.getResponseCode())) {
				updateUserProfile();

			} else {
				registrationDataPresenter.showMessage(context.getString(R.string.generic_error_message));
			}

		} else {
			registrationDataPresenter.showMessage(context.getString(R.string.generic_error_message));
		}
	}

	@Override
	public void onRequestFailure() {
		registrationDataPresenter.showMessage(context.getString(R.string.generic_error_message));
	}

	/**
	 * Marks the profile as logged in with no pending photo update, then saves it in the local
	 * database. The listener below runs the follow-up work only after that save succeeds.
	 */
	private void updateUserProfile() {
		userProfile.setIsProfilePicUpdated(0);
		userProfile.setIsLoggedIn(1);

		//insert on database
		UpdateUserProfileAsync task = new UpdateUserProfileAsync(context, new DatabaseTransactionListener() {

			@Override
			public void onTransactionSuccess(Object returnObj) {
				String profilePicPath = userProfile.getProfilePicPath();
				// Both uploads go to one bucket whose name joins the common bucket name, a dot and
				// the users part. The keys differ only in the last segment; for example, user
				// "user42" gives "user42/uploaded/currentProfile" and "user42/uploaded/thumbnail".
				String awsBucketName = AWSConstants.COMMON_BUCKET_NAME + AWSConstants.DOT + AWSConstants.USERS;
				String key = userProfile.getUserName() + "/uploaded/currentProfile";
				String thumbnailKey = userProfile.getUserName() + "/uploaded/thumbnail";

				//upload current profile pic to S3
				try {
					// The full image and the thumbnail are uploaded by separate tasks that run in
					// parallel from the same local file.
					UploadFileToS3Async uploadFileAsync = new UploadFileToS3Async(context);
					uploadFileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							profilePicPath, awsBucketName, key);

				} catch (RejectedExecutionException e) {
				}

				//upload thumbnail of current profile pic to S3
				try {
					UploadThumbnailToS3Async uploadThumbFileAsync = new UploadThumbnailToS3Async(context);
					uploadThumbFileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							profilePicPath, awsBucketName, thumbnailKey);

				} catch (RejectedExecutionException e) {
				}

				//register device token
				registerDeviceToken();

				//insert profile image to the database
				S3ProfilePic s3ProfilePic1 = new S3ProfilePic();
				s3ProfilePic1.setKey(key);

				S3ProfilePic s3ProfilePic2 = new S3ProfilePic();
				s3ProfilePic2.setKey(thumbnailKey);

				// Both records get the same bytes read from the local file. If reading fails, they
				// are persisted without image bytes.
				File file = new File(profilePicPath);
				try {
					byte[] bFile = FileUtils.readFileToByteArray(file);
					s3ProfilePic1.setImageByte(bFile);
					s3ProfilePic2.setImageByte(bFile);

				} catch (IOException e) {
				}

				List<S3ProfilePic> s3ProfilePicList = new ArrayList<>();
				s3ProfilePicList.add(s3ProfilePic1);
				s3ProfilePicList.add(s3ProfilePic2);

				// Each record is persisted by its own task under the user name, and its result is
				// ignored.
				for (S3ProfilePic s3ProfilePic : s3ProfilePicList) {
					PersistS3PhotoAsync task = new PersistS3PhotoAsync(context, userProfile.getUserName(), new DatabaseTransactionListener() {
						@Override
						public void onTransactionSuccess(Object o) {

						}

						@Override
						public void onTransactionError() {

						}
					});

					try {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s3ProfilePic);

					} catch (RejectedExecutionException e) {
					}
				}

				// Success is reported as soon as the tasks are started; the presenter is not told
				// whether the uploads or record inserts finish.
				registrationDataPresenter.onSuccessfulProfileUpdate();
			}

			@Override
			public void onTransactionError() {
				// A failed local save is reported with the photo error text, whatever the cause.
				registrationDataPresenter.onFailedProfileUpdate(context.getString(R.string.registration_photo_error));
			}
		});

		try {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);

		} catch (RejectedExecutionException e) {
		}
	}


	@Override
	public String copyProfilePicToInternalStore(Context context, String profilePhotoFilePath) {
		String returnValue = null;

		try {
			Bitmap profilePic = BitmapLoader.getRotatedProfileThumbnail(context, Uri.parse("file://" + profilePhotoFilePath));
			// Null is returned when the loader gives no bitmap, when storeImage fails, or when the
			// loader throws IOException.
			if (profilePic != null) {
				File profileImage = storeImage(context, profilePic);
				if (profileImage != null) {
					returnValue = profileImage.getPath();
				}
			}

		} catch (IOException e) {
		}

		return returnValue;
	}

	@Override
	public String copyProfilePicToInternalStore(Context context, Bitmap profilePic) {
		String returnValue = null;

		// Any exception yields null. A null from storeImage turns into a NullPointerException at
		// getPath, which is caught here, so that case also returns null.
		try {
			if (profilePic != null) {
				File profileImage = storeImage(context, profilePic);
				returnValue = profileImage.getPath();
			}

		} catch (Exception e) {
		}

		return returnValue;
	}


	@Override
	public boolean validateName(String userName) {
		boolean isValid = false;

		// Only null and the empty string fail; any other text passes, including whitespace alone.
		if (userName != null && !userName.equals("")) {
			isValid = true;
		}

		return isValid;
	}

	@Override
	public boolean validateNameFormat(String userName) {
		boolean isValid = false;

		// A null or empty name fails before the pattern is tried, so matches never receives null.
		if (validateName(userName)) {
			// The first character must be an ASCII letter or digit, and the rest letters, digits,
			// underscores or spaces. "john_doe 2" passes, "_john" and " john" fail, and a trailing
			// space is allowed.
			String pattern = "^[a-zA-Z0-9][a-zA-Z0-9_ ]*$";

			if (userName.matches(pattern)) {
				isValid = true;
			}
		}

		return isValid;
	}

	@Override
	public boolean validateBirthday(String birthdayString) {
		boolean isValid = false;

		Date date = convertStringToDate(birthdayString);
		LocalDate birthday = new LocalDate(date);
		LocalDate currentDate = new LocalDate();
		// Years.yearsBetween counts only completed years. If the birthday's day in the year falls
		// after today's, the count is one lower; a person whose eighteenth birthday is tomorrow
		// counts as 17.
		Years age = Years.yearsBetween(birthday, currentDate);

		// The age must be at least 18 in whole years.
		if (age.getYears() >= Constants.LIMITS_AGE) {
			isValid = true;
		}

		return isValid;
	}

	private Date convertStringToDate(String dateString) {
		Date date = null;
		// Uses the same day, abbreviated month and year pattern as the presenter and the date
		// fragment. A parse failure leaves null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

		try {
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
		}

		return date;
	}

	@Override
	public boolean validateCity(String city) {
		boolean isValid = false;

		// Same rule as validateName: only null and the empty string fail.
		if (city != null && !city.equals("")) {
			isValid = true;
		}

		return isValid;
	}


	/**
	 * Writes a JPEG at quality 70. Null is returned when the directory is unavailable or when
	 * opening or writing the file fails.
	 */
	private File storeImage(Context context, Bitmap image) {
		// A null here means the directory could not be created, so nothing is written.
		File pictureFile = getOutputMediaFile(context);
		if (pictureFile == null) {
			return null;
		}

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			image.compress(Bitmap.CompressFormat.JPEG, Constants.IMAGE_QUALITY, fos);
			fos.close();

			File f = new File(pictureFile.getPath());
			if (!f.isFile()) {
				File flist[] = f.listFiles();
				for (File aFlist : flist) {
					if (aFlist.isDirectory()) {
					}
				}
			}

		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

		return pictureFile;
	}

	private File getOutputMediaFile(Context context) {
		// Uses the app's private files directory and creates it if it is missing.
		File mediaStorageDir = context.getFilesDir();

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// The name carries the time to the second: "PI_", then day, month and year, an underscore,
		// then hours, minutes and seconds. Two saves in the same second get one name, and the
		// later file overwrites the earlier.
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
		String mImageName = "PI_" + timeStamp + ".jpg";
		return new File(mediaStorageDir.getPath() + File.separator + mImageName);
	}

	public void registerDeviceToken() {
		// The token is registered only when Play services report success; otherwise nothing is
		// sent.
		if (isGooglePlayServicesAvailable()) {
			UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
			// The task gets the application context and the profile freshly read from the
			// provider, not the userProfile field.
			RegisterDeviceTokenAsync gcmAsync = new RegisterDeviceTokenAsync(context.getApplicationContext(), userProfile);

			try {
				gcmAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

			} catch (RejectedExecutionException e) {
			}
		}
	}

	private boolean isGooglePlayServicesAvailable() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		boolean isServiceAvailable = false;

		// Any result other than SUCCESS returns false. A user-recoverable result also shows the
		// Play services error dialog on the stored activity with the resolution request code.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, context, Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
			}

		} else {
			isServiceAvailable = true;
		}

		return isServiceAvailable;
	}

	private void downloadS3Photos(final Context context, final String owner, String awsBucketName, String prefix) {

		DownloadImagesFromS3Task downloadImagesFromS3Task = new DownloadImagesFromS3Task(context, new AsyncTaskListener() {
			@Override
			public void onTaskSuccess(Object taskResult) {
				// The task result is cast unchecked to a list of S3ProfilePic, and each entry is
				// saved under owner with a listener that ignores the outcome.
				List<S3ProfilePic> s3PhotosList = (List<S3ProfilePic>) taskResult;
				for (S3ProfilePic s3ProfilePic : s3PhotosList) {
					PersistS3PhotoAsync task = new PersistS3PhotoAsync(context, owner, new DatabaseTransactionListener() {
						@Override
						public void onTransactionSuccess(Object o) {

						}

						@Override
						public void onTransactionError() {

						}
					});

					try {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s3ProfilePic);

					} catch (RejectedExecutionException e) {
					}
				}
			}

			@Override
			public void onTaskSuccess() {

			}

			@Override
			public void onTaskError() {

			}
		});

		try {
			// The bucket name and the key prefix are passed as the task's two parameters.
			downloadImagesFromS3Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, awsBucketName, prefix);

		} catch (RejectedExecutionException e) {
		}
	}
}
