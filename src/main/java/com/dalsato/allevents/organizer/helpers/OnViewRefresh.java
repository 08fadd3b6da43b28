/*
 * Callback telling a view to refresh, saying whether there are results to show.
 */
package com.dalsato.allevents.organizer.helpers;

public interface OnViewRefresh {

    void onViewRefreshCalled(boolean hasResults);
}
