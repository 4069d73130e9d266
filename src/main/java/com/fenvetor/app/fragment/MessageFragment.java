/*
 * Fragment that loads the server's message/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class MessageFragment extends AbstractFragmentNew {
    public MessageFragment() {
        Controller = "message";
        Action = "index";
    }
}
