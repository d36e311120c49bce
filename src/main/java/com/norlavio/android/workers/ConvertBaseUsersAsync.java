/*
 * Converts server user records into display rows for the nearby-people list on a background
 * thread, skipping anyone in the blocked set, and reports the result on the main thread. Each kept
 * user gets a distance, age, birthday flags and a last-activity text shaped by the viewer's own
 * privacy setting. When forNearbyAdd is true, each row is also appended to PeopleNearbyProvider's
 * shared list. The listener gets success with the rows when at least one user was kept; otherwise
 * it gets an error, which also covers an empty input list.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.models.UserData;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.PeopleNearbyProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.PrivacyListHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class ConvertBaseUsersAsync extends AsyncTask<List<BaseUser>, Void, List<UserData>> {

    private final String TAG = ConvertBaseUsersAsync.class.getName();

    /**
     * Set during doInBackground and read in onPostExecute; true once any non-blocked user has been
     * converted.
     */
    private boolean addedUser;
    private boolean forNearbyAdd;
    private AsyncTaskListener asyncTaskListener;

    /**
     * The one-argument form always adds rows to the shared nearby list.
     */
    public ConvertBaseUsersAsync(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
        this.forNearbyAdd = true;
    }

    public ConvertBaseUsersAsync(boolean forNearbyAdd, AsyncTaskListener asyncTaskListener) {
        this.forNearbyAdd = forNearbyAdd;
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected List<UserData> doInBackground(List<BaseUser>... users) {
        List<BaseUser> baseUserList = users[0];
        HashSet<String> blockedUsers = PrivacyListHolder.getInstance().getBlockedUsersSet();

        addedUser = false;

        List<UserData> userDataList = new ArrayList<>();

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        for (BaseUser baseUser : baseUserList) {

            if (!blockedUsers.contains(baseUser.getUserName())) {
                UserData userData = new UserData();
                userData.setProfileName(baseUser.getProfileName());
                userData.setUserName(baseUser.getUserName());

                Float inf = new Float(baseUser.getDistance());

                // The distance is boxed as a Float and unboxed for the comparison, so
                // Float.MAX_VALUE and -1 both map to the same -1.0 value.
                if (inf == Float.MAX_VALUE || baseUser.getDistance() == -1) {
                    userData.setDistance(new Double(-1.0));
                } else {
                    userData.setDistance(baseUser.getDistance());
                }

                userData.setGender(baseUser.getGenderId().getName());
                userData.setCity(baseUser.getCity());
                userData.setStatus(baseUser.getStatusId().getName());

                Date date = new Date(baseUser.getBirthDayTimeStamp());
                LocalDate localBirthdate = new LocalDate(date);
                LocalDate localNow = new LocalDate();
                // Years.yearsBetween counts whole years only, so the age rises on the anniversary
                // day and not before.
                Years years = Years.yearsBetween(localBirthdate, localNow);

                if (baseUser.getBirthDayTimeStamp() != -1) {
                    // Only month and day are compared, so the flag is true on the anniversary in
                    // any year. A timestamp of -1 hides the birthday altogether.
                    if ((localBirthdate.getMonthOfYear() == localNow.getMonthOfYear())
                            && (localBirthdate.getDayOfMonth() == localNow.getDayOfMonth())) {
                        userData.setBirthday(true);
                    } else {
                        userData.setBirthday(false);
                    }

                    userData.setShowBirthday(true);
                } else {
                    userData.setShowBirthday(false);
                }

                String lastActivity = StringHelper.getLastActivityString(baseUser);

                userData.setAge(String.valueOf(years.getYears()));

                // We can access this, because this is my own profile.
                if (userProfile.getShowLastActiveTimePermission() != null) {
                    // The viewer's own "Nobody" setting blanks last activity for every listed
                    // user. A null setting or any other value shows it.
                    if (userProfile.getShowLastActiveTimePermission().equals("Nobody")) {
                        userData.setLastActivity("");
                    } else {
                        userData.setLastActivity(lastActivity);
                    }
                } else {
                    userData.setLastActivity(lastActivity);
                }

                userData.setConnected(baseUser.isConnected());

                userData.setShowProfileGallery(baseUser.isShowProfileGallery());

                userData.setCanReceiveMessage(baseUser.isCanSendMessage());

                userData.setAboutMe(baseUser.getAboutMe());

                userData.setWalletStatusId(baseUser.getWalletStatusId());

                // The shared nearby list is modified here, from the background thread.
                if (forNearbyAdd) {
                    PeopleNearbyProvider.getInstance().getNearbyList().add(userData);
                }
                userDataList.add(userData);

                addedUser = true;
            }
        }

        return userDataList;
    }

    @Override
    protected void onPostExecute(List<UserData> userDataList) {
        // An empty input, or one where every user is blocked, reports an error rather than an
        // empty success.
        if (addedUser) {
            asyncTaskListener.onTaskSuccess(userDataList);
        } else {
            asyncTaskListener.onTaskError();
        }
    }
}
