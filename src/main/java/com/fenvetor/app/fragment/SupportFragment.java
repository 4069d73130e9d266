/*
 * Fragment that loads the server's support/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class SupportFragment extends AbstractFragmentNew {
    public SupportFragment() {
        Controller = "support";
        Action = "index";
    }
}
