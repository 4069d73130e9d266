/*
 * Stores notifications for the signed-in parent role, opens the notification list and checks
 * paging, labels, read marking and the title count. A push without a tag is also checked for the
 * generic type label.
 */
package com.fenvetor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationListTest extends AppTestBase {
    /**
     * Even indexes get tag "0" and odd ones tag "9"; all share token "tk-test", role type "4" and
     * one registration time.
     */
    static void store(int count) throws Exception {
        NotificationService service = new NotificationService(RuntimeEnvironment.getApplication());
        for (int i = 0; i < count; i++) {
            Notification n = new Notification("n" + i, "عنوان " + i, "متن " + i, null, null, i % 2 == 0 ? "0" : "9", null, null, null);
            n.Token = "tk-test";
            n.RoleType = "4";
            n.RegTime = "2020-04-03 10:30:00";
            service.InsertEntity(n);
        }
    }

    /**
     * Counts what returnLimitedList(0, 100) returns, which the test treats as the unread items;
     * 100 is more than the 25 stored.
     */
    static int unread() {
        return new NotificationService(RuntimeEnvironment.getApplication()).returnLimitedList(0, 100).size();
    }

    @Test
    public void listShowsUnreadTwentyAtATimeMarksSeenRowsReadAndCountsTheRest() throws Exception {
        signIn("4");
        store(25);
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.list);
        // Only the first page of 20 is loaded at first.
        assertEquals(20, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        // Tag "0" is labelled "پیام", and the time 2020-04-03 10:30 is shown as the Jalali date
        // with Persian digits.
        assertEquals("پیام", ((TextView) first.itemView.findViewById(R.id.notification_type)).getText().toString());
        assertEquals("عنوان 0", ((TextView) first.itemView.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("۱۳۹۹/۰۱/۱۵ ۱۰:۳۰", ((TextView) first.itemView.findViewById(R.id.notification_time)).getText().toString());
        // Rows bound on screen are marked read, so the read count equals the number of attached
        // children.
        int seen = 25 - unread();
        assertEquals(rows.getChildCount(), seen);
        idle();
        // The title starts with the remaining unread count in Persian digits; with 8 rows seen it
        // would start with ۱۷.
        assertEquals(String.valueOf(25 - seen), com.syvivia.common.utility.FormatHelper.toGeorgianNumber(list.getSupportActionBar().getTitle().toString().split(" ")[0]));

        // A one-element array lets the anonymous observer change the total.
        int[] inserted = {0};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        // Up to four scrolls to the last row give the list room to load its next page.
        for (int i = 0; i < 4 && rows.getAdapter().getItemCount() < 25; i++) {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            idle();
        }
        assertEquals(25, rows.getAdapter().getItemCount());
        // The next page's rows are announced as inserted at the end.
        assertEquals(5, inserted[0]);
        // Scrolling to the last row and waiting one second marks the last five as read, and the
        // title then says that all notifications have been read.
        rows.scrollToPosition(24);
        idle();
        shadowOf(list.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, unread());
        assertEquals("همه اعلان ها خوانده شد", list.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aPushWithoutTagIsListedUnderTheGenericLabel() {
        signIn("4");
        // A push with a null tag is stored and listed under the generic "اعلان" label.
        PushTest.service().onMessageReceived(PushTest.message("بی برچسب", "متن", null));
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.list);
        assertEquals("اعلان", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_type)).getText().toString());
    }
}
