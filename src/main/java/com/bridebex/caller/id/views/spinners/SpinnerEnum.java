package com.bridebex.caller.id.views.spinners;

/**
 * Enum class that handles the types of spinner
 */
public enum SpinnerEnum {
    /**
     * Each value selects a different row highlight rule in SpinnerAdapter.
     */
    EXPLORE, EDIT_PROFILE, SIGN_UP
}
