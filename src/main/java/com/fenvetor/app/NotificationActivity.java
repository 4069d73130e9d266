/*
 * Shows locally stored notifications in a RecyclerView, loading them 20 at a time through
 * NabuNotificationService as the user scrolls. onCreate builds the adapter over the shared
 * resource list, wires an EndlessRecyclerViewScrollListener and loads the first batch. When an
 * item is visited, the listener marks it read and updates the action bar title and colour with the
 * unread count.
 */
package com.fenvetor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivia.common.baseclasses.EndlessRecyclerViewScrollListener;
import com.syvivia.common.baseclasses.IFragmentInteractionListener;
import com.syvivia.common.component.ProgressDialog2;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.utility.DateHelper;
import com.syvivia.common.utility.FormatHelper;
import com.fenvetor.app.adapter.NotificationRecyclerViewAdapter;
import com.fenvetor.app.service.NabuNotificationService;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Backing list shared with the adapter by reference. Loads append to it and the adapter is
     * notified per item.
     */
    List<Notification> resource = new ArrayList<>();
    NotificationRecyclerViewAdapter adapter;
    EndlessRecyclerViewScrollListener scrollListener;
    RecyclerView recyclerView;
    int mColumnCount = 1;
    /**
     * The original action bar title, kept so the unread-count title can embed it.
     */
    String ActivityTitle;
    private IFragmentInteractionListener mListener;


    /**
     * Static entry point that the anonymous scroll listener calls to reach the private loader.
     */
    public static void triggerLoadNextData(NotificationActivity activity, Context context,int offset){
        activity.loadNextDataFromDataBase(context,offset);
    }

    /**
     * Shows a non-cancelable spinner dialog, appends the next 20 notifications starting at offset,
     * and dismisses the dialog in finally even if the query throws. Loading runs on the calling
     * thread.
     */
    private void loadNextDataFromDataBase(Context context, int offset){

        ProgressDialog2 progressDialog;
        progressDialog = new ProgressDialog2(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            NabuNotificationService nabuNotificationService = new NabuNotificationService(this);
            List<Notification> entries = nabuNotificationService.returnLimitedList(offset, 20);

            for (int i = 0; i < entries.size(); i++) {


                try {
                    resource.add(entries.get(i));
                } catch (Exception e) {
                   System.out.println(e.getMessage());
                } finally {
                    // Notifies the last position after each append and clears the listener's
                    // loading flag, so the next scroll to the end can trigger another load.
                    adapter.notifyItemInserted(resource.size() - 1);
                    scrollListener.loading = false;
                }
            }
        }
        finally {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (getSupportActionBar() != null)
        ActivityTitle = getSupportActionBar().getTitle().toString();

        // Set the adapter
        RecyclerView recyclerView = findViewById(R.id.list);
        adapter = new NotificationRecyclerViewAdapter(this,resource, mListener);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(mLayoutManager);
        // onLoadMore passes the listener's page number straight through as the offset argument of
        // the loader.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager,2,1) {
            @Override
            public boolean onLoadMore(RecyclerView view, int page, int totalItemsCount) {
                triggerLoadNextData(NotificationActivity.this,view.getContext(),page);
                return  true;
            }

            @Override
            public boolean onVisitItem(RecyclerView view,int position) {
                try {
                    NotificationActivity activity = NotificationActivity.this;
                    Notification notification = activity.resource.get(position);
                    NabuNotificationService nabuNotificationService = new NabuNotificationService(activity.getApplicationContext());
                    nabuNotificationService.SetReadStateById(notification.tableId,DateHelper.GetCurrentDate());

                    PrefManager prefManager = new PrefManager(activity.getApplicationContext());
                    final int count = nabuNotificationService.getNavDrawerItemCountModel(prefManager.UserToken(),prefManager.RoleType()).TotalNumber();

                    // Updates the title 100 ms later: with count 3 it shows the Persian-digit
                    // count with the original title, pink; with 0 it shows an all-read message,
                    // green. Any exception during this is swallowed, so a failed lookup leaves the
                    // title unchanged.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                activity.getSupportActionBar().setTitle(FormatHelper.toPersianNumber(String.valueOf(count)) + " " + activity.ActivityTitle + " خوانده نشده است ");
                            } else {
                                activity.getSupportActionBar().setTitle("همه اعلان ها خوانده شد");
                            }
                            activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(count > 0 ? "#E91E63" : "#59dd99")));
                        }
                    }, 100);
                }
                catch (Exception ex){}
                return true;
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setAdapter(adapter);

        // Initial load uses offset 1, the same argument convention as onLoadMore.
        loadNextDataFromDataBase(this,1);

    }
}
