/*
 * Extends the generic database service for Notification rows with updates of the read_time column
 * and a query for unread rows. A row counts as unread when read_time is null, the filter
 * returnLimitedList uses. So SetAll makes every notification unread again, while the SetReadState
 * methods mark matching rows as read.
 */
package com.syvivia.common.service;

import android.content.Context;

import com.syvivia.common.dbModel.Notification;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationService extends DataBaseGenericService<Notification> {

    public NotificationService(Context context) {
        super(context,Notification.class);

    }

    public void SetAll()throws SQLException {

        Dao<Notification,Integer> dao = getHelper().getDao(entityClass);
        UpdateBuilder<Notification,Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("read_time",null);
        updateBuilder.update();
    }

    /**
     * Updates every row whose Tag equals tag, so several rows can change in one call.
     */
    public void SetReadState(String tag,String readTime)throws SQLException {

        Dao<Notification,Integer> dao = getHelper().getDao(entityClass);
        UpdateBuilder<Notification,Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.where().eq("Tag",tag);
        updateBuilder.updateColumnValue("read_time",readTime);
        updateBuilder.update();
    }
    /**
     * Matches on the table_id column, the same column Delete in the base service uses.
     */
    public void SetReadStateById(int tableId,String readTime)throws SQLException {

        Dao<Notification,Integer> dao = getHelper().getDao(entityClass);
        UpdateBuilder<Notification,Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.where().eq("table_id",tableId);
        updateBuilder.updateColumnValue("read_time",readTime);
        updateBuilder.update();
    }

    /**
     * Returns at most count unread notifications, ordered by Tag ascending. An SQLException is
     * printed and the initial empty list is returned.
     */
    public List<Notification> returnLimitedList(int offsetIndex,int count)
    {

       List<Notification> results = new ArrayList<>();
        try {
            Dao<Notification,Integer> dao = getHelper().getDao(entityClass);
            QueryBuilder<Notification,Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().isNull("read_time");
            queryBuilder.orderBy("Tag",true);
            queryBuilder.limit(count);


            results = dao.query(queryBuilder.prepare());
        }catch (SQLException sx){
            sx.printStackTrace();
        }
        return  results;
    }
}
