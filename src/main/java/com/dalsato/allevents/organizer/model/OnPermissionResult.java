package com.dalsato.allevents.organizer.model;

public interface OnPermissionResult {

    /**
     * Carries only whether the permission asked for was granted; no other state is passed.
     */
    public void onCallback(boolean granted);
}
