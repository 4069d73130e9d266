/*
 * Fragment that loads the server's help/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class HelpFragment extends AbstractFragmentNew {
    public HelpFragment() {
        Controller = "help";
        Action = "index";
    }
}
