/*
 * A single field that Gson fills by name through reflection, so no setter is needed.
 */
package com.evririo.android.ireward24.model;

/**
 * The createVirtualAccount answer, read by Gson.
 */
public class Register {

    /**
     * People whose invitations wait for an answer; null when the answer names none.
     */
    private Invitation[] invitingPersons;

    /**
     * Returns the array that Gson set, not a copy.
     */
    public Invitation[] getInvitingPersons() {
        return invitingPersons;
    }
}
