package com.syvivia.common.baseclasses;

/**
 * Told when a row of a list is tapped.
 */
public interface IFragmentInteractionListener {
    void onListFragmentInteraction(Object item);
}
