/*
 * Gives generic ORMLite access to the table of one entity type T. The constructor only records the
 * context and class. getHelper obtains the DatabaseHelper through OpenHelperManager on first use,
 * and getEntityDao caches the DAO for that class, so every later query, delete and insert reuses
 * both. The cursor readers, GetAllEntity and Delete print and swallow exceptions, while
 * ClearEntities, InsertEntity and saveBulkData let SQLException reach the caller.
 */
package com.syvivia.common.service;

import android.content.Context;
import android.database.Cursor;

import com.syvivia.common.baseclasses.IEntity;
import com.syvivia.common.dbEntity.DatabaseHelper;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public class DataBaseGenericService<T extends IEntity>  {

    public final Class entityClass;
    public final Context context;
    public DatabaseHelper helper = null;
    public Dao dao;



    /**
     * Matches rows whose token column equals token and whose roletype column equals userType. The
     * cursor comes from the raw results of a DAO iterator that is not closed here, so it is
     * returned open. A null DAO or any exception gives null.
     */
    public Cursor GetEntityCursor(String token, String userType)
    {
        Cursor cursor =null;
        try {
            Dao<T,Integer> dao = getEntityDao();
            if(dao!=null) {

                QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
                Where<T, Integer> where = queryBuilder.where();
                where.and(where.eq("token",token),where.eq("roletype",userType));
                PreparedQuery<T> preparedQuery = queryBuilder.prepare();
                AndroidDatabaseResults results = (AndroidDatabaseResults)dao.iterator(preparedQuery).getRawResults();
                cursor = results.getRawCursor();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return cursor;
    }

    /**
     * Works like the filtered overload but has no WHERE clause, so the cursor covers every row.
     */
    public Cursor GetEntityCursor()
    {
        Cursor cursor =null;
        try {
            Dao<T,Integer> dao = getEntityDao();
            if(dao!=null) {

                QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
                PreparedQuery<T> preparedQuery = queryBuilder.prepare();
                AndroidDatabaseResults results = (AndroidDatabaseResults)dao.iterator(preparedQuery).getRawResults();
                cursor = results.getRawCursor();
            }
        }catch (Exception e){
        e.printStackTrace();
    }


        return cursor;
    }

    public DataBaseGenericService(Context context, Class<T> entityClass) {

        this.entityClass = entityClass;
        this.context = context;
    }

    /**
     * With no WHERE clause the delete removes every row of the table.
     */
    public void ClearEntities() throws SQLException {


        Dao<T,Integer> dao = getEntityDao();
        DeleteBuilder<T,Integer> db= dao.deleteBuilder();
        db.delete();
    }

    /**
     * Removes rows whose table_id equals tableId. A failure is only printed, so callers cannot
     * tell it from a delete that matched nothing.
     */
    public void Delete(int tableId) {

        try {
            Dao<T,Integer> dao = getEntityDao();
            DeleteBuilder<T,Integer> db= dao.deleteBuilder();
            db.where().eq("table_id",tableId);
            db.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty table gives an empty list, while a null DAO or an exception gives null.
     */
    public List<T> GetAllEntity() {

        try {
            Dao<T,Integer> dao = getEntityDao();
            if(dao!=null){
                QueryBuilder<T, Integer> queryBuilder =
                        dao.queryBuilder();

                PreparedQuery<T> preparedQuery = queryBuilder.prepare();
                List<T> entityList = dao.query(preparedQuery);
                return entityList;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }



    /**
     * The finally block commits the savepoint and ends the thread connection whether or not create
     * throws. An exception from create then propagates to the caller.
     */
    public void InsertEntity(T entity) throws SQLException {

        Dao<T,Integer> dao = getEntityDao();
        DatabaseConnection connection = dao.startThreadConnection();
        Savepoint savepoint = null;
        try {
            savepoint = connection.setSavePoint(null);
            dao.create(entity);
        } finally {
            connection.commit(savepoint);
            dao.endThreadConnection(connection);
        }
    }

    /**
     * The first call asks the helper for a DAO of entityClass, and later calls return the cached
     * one. A DAO assigned directly to the public dao field is used instead of asking the helper.
     */
    public Dao<T,Integer> getEntityDao() throws SQLException {
        if(dao==null)
            dao = getHelper().getDao(this.entityClass);

        return dao;
    }

    public DatabaseHelper getHelper() {
        if(helper==null)
            helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper;
    }

    /**
     * All inserts share one savepoint on one thread connection, which is committed once after the
     * loop. An empty list just opens and commits it.
     */
    public void saveBulkData(List<T> entities) throws SQLException {

        Dao<T,Integer> localTable = getEntityDao();  DatabaseConnection connection = localTable.startThreadConnection();
        Savepoint savepoint = null;
        try {
            savepoint = connection.setSavePoint(null);

            for (T item : entities){
                try {
                    localTable.create(item);
                }catch (java.sql.SQLException sl){
                    // entities that fail to insert are skipped
                }
            }
        } finally {
            connection.commit(savepoint);
            localTable.endThreadConnection(connection);
        }
    }
}
