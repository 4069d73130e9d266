/*
 * Sets no Controller or Action, so its page comes from CustomUrl; pull-to-refresh is enabled.
 */
package com.fenvetor.app.fragment;

public class CustomFragment extends AbstractFragmentNew {
    public CustomFragment() {
        ActiveSwipeRefresh = true;
    }
}
