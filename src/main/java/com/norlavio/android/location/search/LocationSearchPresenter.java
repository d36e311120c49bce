package com.norlavio.android.location.search;

import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norlavio.android.location.LocationPresenter;

/**
 * One object handles the search text, keyboard actions, suggestion clicks and list item clicks for
 * the search screen.
 */
public interface LocationSearchPresenter extends LocationPresenter, SearchView.OnSuggestionListener, SearchView.OnQueryTextListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener
{
    // This interface doesn't add new abstract methods since the interfaces that it
    // extends already provide the methods needed.
}
