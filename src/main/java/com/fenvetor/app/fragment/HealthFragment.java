/*
 * Fragment that loads the server's health/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class HealthFragment extends AbstractFragmentNew {
    public HealthFragment() {
        Controller = "health";
        Action = "index";
    }
}
