/*
 * Callback told, through its single boolean, whether the soft keyboard is now shown.
 */
package com.syvivia.common.baseclasses;

public interface IKeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean visible);
}
