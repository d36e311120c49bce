/*
 * Callback through which a location lookup delivers its list of suggestions.
 */
package com.norlavio.android.location.search;

import com.norlavio.android.models.CompleteLocation;

import java.util.List;

public interface OnLocationSearchListener
{
    void onLocationRetrieve(List<CompleteLocation> suggestions);
}
