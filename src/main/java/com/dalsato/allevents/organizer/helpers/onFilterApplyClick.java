package com.dalsato.allevents.organizer.helpers;

import org.json.JSONObject;

/**
 * Receives the request parameters chosen in FilterOptionsDialog and whether upcoming was chosen.
 */
public interface onFilterApplyClick {

    void onViewClicked(JSONObject params, boolean isUpcoming);
}
