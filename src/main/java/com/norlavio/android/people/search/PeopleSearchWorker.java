/*
 * Contract for the object that sends search requests. It extends PostRequestListener and
 * AsyncTaskListener so that one instance receives both the HTTP response and the result of
 * converting it.
 */
package com.norlavio.android.people.search;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.utils.AsyncTaskListener;

import java.util.List;

public interface PeopleSearchWorker extends PostRequestListener, AsyncTaskListener{
    void searchByName(int currentPageNumber, String keyword);
    void searchByOtherCriteria(int currentPageNumber, String usernameParam, CompleteLocation locationParam, List<ResponseObject> listOfGenderParam, int startAgeParam, int endAgeParam, int activeDaysParam);
}
