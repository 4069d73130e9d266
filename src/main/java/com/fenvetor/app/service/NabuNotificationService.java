/*
 * Reads notifications from the local ORMLite table and counts the unread ones for one user and
 * role, filling the counters that the drawer and the bell show. The query selects rows by token
 * and role type that have no read time. Each row's tag then decides which counter it adds to.
 */
package com.fenvetor.app.service;

import android.content.Context;

import com.fenvetor.app.slidingmenu.NavDrawerItemCountModel;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.service.NotificationService;

import java.sql.SQLException;

/**
 * Counts a user's unread notifications by their tag for the drawer and the bell.
 */
public class NabuNotificationService extends NotificationService {

    public NabuNotificationService(Context context) {
        super(context);
    }

    /**
     * Tags: 0 message, 1 educational, 2 disciplinary, 3 events, 4 attendance (daily activities),
     * 8 survey, 9 homework, 10 tuition; other tags count nowhere.
     */
    public NavDrawerItemCountModel getNavDrawerItemCountModel(String token, String roleType) {
        NavDrawerItemCountModel model = new NavDrawerItemCountModel();
        try {
            QueryBuilder<Notification, Integer> queryBuilder = getEntityDao().queryBuilder();
            // The three conditions are joined with AND, and SelectArg binds the token and role
            // type as query arguments instead of pasting them into the SQL.
            Where<Notification, Integer> where = queryBuilder.where();
            where.and(where.eq("token", new SelectArg(token)), where.eq("roletype", new SelectArg(roleType)), where.isNull("read_time"));
            for (Notification notification : queryBuilder.query()) {
                if (notification.Tag == null)
                    continue;
                // Example: unread tags "0", "0" and "9" give Message 2 and HomeWork 1, so
                // TotalNumber is 3.
                switch (notification.Tag) {
                    case "0": model.Message++; break;
                    case "1": model.EvaluationClassBase++; break;
                    case "2": model.EvaluationDisiplinary++; break;
                    case "3": model.EventLog++; break;
                    case "4": model.StudentDailyActivities++; break;
                    case "8": model.Survey++; break;
                    case "9": model.HomeWork++; break;
                    case "10": model.Tuition++; break;
                    default: break;
                }
            }
        } catch (SQLException e) {
            // Only the DAO lookup and the query can throw here, so after a database error every
            // count is zero.
            e.printStackTrace();
        }
        return model;
    }
}
