package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brilara.tcgutils.model.ActivityState;
import com.brilara.utils.interfaces.ProgressBarCreateDB;

/**
 * An activity representing a list of Cards. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link TCGDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 */
public interface TCGMasterDetailActivity extends ProgressBarCreateDB {

    /**
     * Shared by list and detail activities, so the menu and refresh code can handle either.
     */
    Activity getActivity();

    MenuInflater getMenuInflater();

    /**
     * Turns the refresh action on or off, for example while a refresh task is running.
     */
    void setRefreshEnabled(final boolean enable);

    void setRefreshMenuItem(final MenuItem refreshMenuItem);

    /**
     * Gives access to the base class menu creation from outside the activity.
     */
    boolean superOnCreateOptionsMenu(final Menu mMenu);

    ActivityState getActivityState();

    void setActivityState(final ActivityState state);

    MenuItem getMenuItem();

    MenuItem getRefreshMenuItem();
}
