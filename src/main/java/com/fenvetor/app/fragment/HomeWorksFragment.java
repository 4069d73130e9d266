/*
 * Fragment that loads the server's homework/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class HomeWorksFragment extends AbstractFragmentNew {
    public HomeWorksFragment() {
        Controller = "homework";
        Action = "index";
    }
}
