/*
 * Fragment that loads the server's report/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class ReportFragment extends AbstractFragmentNew {


    public ReportFragment() {
        Controller = "report";
        Action = "index";

    }

}
