/*
 * Fragment that loads the server's ElearningRoom/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class ElearningRoomFragment extends AbstractFragmentNew {
    public ElearningRoomFragment() {
        Controller = "ElearningRoom";
        Action = "index";
    }
}
