package com.syvivia.common.utility;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * The pages (fragments) built so far, by page id, and which one is shown.
 */
public class SystemPagesUtility {
    public static Fragment LastRetrived;
    public static int LastPageId = 0;
    public static int CurrentPageLevel = 0;
    public static final HashMap<String, Fragment> pages = new HashMap<>();

    /**
     * The page cached under the key, or the given one, which is cached from now on.
     */
    public static Fragment GetStoredPage(String key, Fragment fragment) {
        Fragment stored = pages.get(key);
        if (stored != null)
            return stored;
        StorePage(key, fragment);
        return fragment;
    }

    public static void StorePage(String key, Fragment fragment) {
        pages.put(key, fragment);
    }

    public static void ClearCache() {
        pages.clear();
        LastRetrived = null;
        LastPageId = 0;
    }
}
