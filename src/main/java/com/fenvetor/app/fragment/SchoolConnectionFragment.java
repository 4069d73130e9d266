/*
 * Fragment that loads the server's schoolconnection/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class SchoolConnectionFragment extends AbstractFragmentNew {
    public SchoolConnectionFragment() {
        Controller = "schoolconnection";
        Action = "index";
    }
}
