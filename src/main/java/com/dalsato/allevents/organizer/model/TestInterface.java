package com.dalsato.allevents.organizer.model;

public interface TestInterface {

    /**
     * Carries only the expanded flag; no other state is passed.
     */
    public void onCallback(boolean isExpanded);
}
