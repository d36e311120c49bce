/*
 * Clears chat history and the app's files directory in background tasks and reports each outcome
 * to the presenter. Chat clearing needs the current user profile and, once the delete succeeds,
 * starts a conversation reload before confirming. File clearing also drops the profile picture
 * path and saves the profile without waiting for that save. Both paths report a generic error when
 * their input is missing.
 */
package com.norlavio.android.home.securityprivacy.history;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.GetConversationsAsync;
import com.norlavio.android.workers.PersistCleanupFilesDirAsync;
import com.norlavio.android.workers.PersistDeleteConversationsAsync;
import com.norlavio.android.workers.UpdateUserProfileAsync;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public class HistorySettingsWorkerImpl implements HistorySettingsWorker {

	HistorySettingsPresenter historySettingsPresenter;

	public HistorySettingsWorkerImpl(HistorySettingsPresenter historySettingsPresenter) {
		this.historySettingsPresenter = historySettingsPresenter;
	}

	@Override
	public void clearChatHistory(final Context context) {
		// Get the UserProfile
		UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
		// With no profile loaded nothing is deleted, and the presenter gets a generic error
		// instead.
		UserProfile userProfile = userProfileProvider.getUserProfile();

		if (userProfile != null) {
			PersistDeleteConversationsAsync persistDeleteConvo = new PersistDeleteConversationsAsync(context, new DatabaseTransactionListener() {

				@Override
				public void onTransactionSuccess(Object resultObject) {

					// The reload runs on the application context. If scheduling it is refused,
					// that is ignored, and success is still reported because the deletion
					// transaction has already succeeded.
					GetConversationsAsync getConversationsAsync = new GetConversationsAsync(context.getApplicationContext());	
					try {
						getConversationsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} catch (RejectedExecutionException e) {
						// Ignored: conversations are not reloaded
					}
					historySettingsPresenter.onClearChatHistorySuccessful();
				}

				@Override
				public void onTransactionError() {
					historySettingsPresenter.onClearChatHistoryFailed();
				}

			});

			try {
				// A refused task counts as a chat-clearing failure, the same as a transaction
				// error.
				persistDeleteConvo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserProfile[]{userProfile});
			} catch (RejectedExecutionException e) {
				historySettingsPresenter.onClearChatHistoryFailed();
			}
		} else {
			historySettingsPresenter.onGenericError();
		}

	}

	@Override
	public void clearImageCache(final Context context) {
		// getFilesDir gives the app's private files directory, and the whole directory is handed
		// to the cleanup task.
		File userFilesDirectory = context.getFilesDir();
		if (userFilesDirectory != null) {
			PersistCleanupFilesDirAsync persistCleanupFilesDir = new PersistCleanupFilesDirAsync(context, new AsyncTaskListener() {

				@Override
				public void onTaskSuccess(Object resultObject) {
					historySettingsPresenter.onClearImageFailed();
				}

				@Override
				public void onTaskSuccess() {
					UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
					UserProfile userProfile = userProfileProvider.getUserProfile();
					
					if (userProfile != null) {
						// After cleanup the profile's picture path is cleared and its updated flag
						// is reset to 0, then the profile is saved in the background.
						userProfile.setProfilePicPath(null);
						userProfile.setIsProfilePicUpdated(0);
						
						UpdateUserProfileAsync updateAsync = new UpdateUserProfileAsync(context);
						// Since this is a one time request, NOT HANDLING THE RESULT back to user
						try {
							updateAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserProfile[]{userProfile});
						} catch (RejectedExecutionException ree) {
							// Quietly fail the update call and do nothing
						}
					}
					
					// Success is reported even when no profile was loaded or the profile save
					// could not be queued.
					historySettingsPresenter.onClearImageSuccessful();
				}

				@Override
				public void onTaskError() {
					historySettingsPresenter.onClearImageFailed();
				}
				
			});
			
			try {
				persistCleanupFilesDir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[]{userFilesDirectory});
			} catch (RejectedExecutionException ree) {
				// Unlike the chat path, a refused cleanup task reports the generic error rather
				// than the image-specific failure, though the view shows the same message for
				// both.
				historySettingsPresenter.onGenericError();
			}
		} else {
			historySettingsPresenter.onGenericError();
		}
	}

}
