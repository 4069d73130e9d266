package com.syvivia.common.baseclasses;

/**
 * What a page host (an activity or a page fragment) does when its web page or an upload reports
 * back.
 */
public interface IActionListener {
    void ReloadConversationFromThread();

    void onCallFunction(String functionName, String... parameters);

    void onChange(String eventName);
}
