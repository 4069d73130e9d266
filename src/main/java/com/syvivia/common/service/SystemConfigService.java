/*
 * Stores configuration as key-value rows of SystemConfig matched on the ConfigName column, through
 * the DAO of a lazily obtained DatabaseHelper. saveConfig is the write path: it inserts a row for
 * a new key or updates the first matching row. queryConfigValue is the read path that getBoolean,
 * GetConfigValue and the menu helpers build on. Per-role lists of denied menus are kept under the
 * key roleName plus "_MenuDenie" as comma-separated text.
 */
package com.syvivia.common.service;

import android.content.Context;
import android.text.TextUtils;

import com.syvivia.common.dbEntity.DatabaseHelper;
import com.syvivia.common.dbModel.SystemConfig;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

public class SystemConfigService {


    public static final String CONFIGURATION_GLOBAL_HOST_DEFAULT = "configuration_global_host_default";
    public static final String CONFIGURATION_GLOBAL_LOGIN_ENABLEUSERPASS="configuration_global_login_enableuserpass";
    public static final String CONFIGURATION_GLOBAL_LOGIN_ENABLEMOBILE="configuration_global_login_enablemobile";
    public static final String CONFIGURATION_GLOBAL_LOGIN_ENABLEAUTHINAUTHENTICATION="configuration_global_login_enableauthinauthentication";

    public static final String AUTO_UPDATE_ENABLE = "auto_update_enable";

    public final Context context;
    public SystemConfigService(Context context){
        this.context = context;
    }

    public DatabaseHelper helper = null;

    /**
     * Stores the boolean as the text "true" or "false", the form getBoolean compares against.
     * Returns an empty string on success, or the exception message on failure.
     */
    public String SetConfig(String key, boolean configValue){

        String value = String.valueOf(configValue);
        String error = "";
        try{
            saveConfig(key, value);
        }catch (SQLException se){
            se.printStackTrace();
            error = se.getMessage();
        }
        return error;
    }

    public String SetConfig(String key,String configValue)
    {
        String error = "";
        try{
            saveConfig(key, configValue);
        }catch (SQLException se){
            se.printStackTrace();
            error= se.getMessage();
        }
        return error;
    }


    /**
     * Deletes every row whose ConfigName equals key. Failures are printed and not reported to the
     * caller.
     */
    public void DeleteConfig(String key){

        DeleteBuilder<SystemConfig, Integer> deleteBuilder = null;
        try {
            deleteBuilder = getHelper().getSystemConfigDao().deleteBuilder();
            deleteBuilder.where().eq("ConfigName",key);
            deleteBuilder.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits the stored value on commas: "3,7,12" gives ["3", "7", "12"], and "3,7," gives ["3",
     * "7"] because split drops trailing empty strings. A missing or empty value gives an empty
     * list.
     */
    public ArrayList<String> GetAccessDenieMenues(String roleName)
    {
        ArrayList<String> denieList= new ArrayList<>();
        String config = GetConfigValue(roleName + "_MenuDenie");
        if(!TextUtils.isEmpty(config))
        {
            denieList = new ArrayList<>(Arrays.asList(config.split(",")));
        }
        return denieList;
    }

    public String GetAccessDenieMenuesValue(String roleName) { return  GetConfigValue(roleName+"_MenuDenie"); }
    public String GetConfigValue(String key)
    {
        return queryConfigValue(key);
    }

    /**
     * String.valueOf turns a null menuIds into the text "null", and that text is then saved.
     */
    public String SetAccessDenieMenues(String roleName,String menuIds) {

        String key = roleName+"_MenuDenie";
        String value = String.valueOf(menuIds);
        String error = "";
        try {
            saveConfig(key, value);
        } catch (SQLException e) {
            e.printStackTrace();
            error = e.getMessage();
        }
        return error;
    }

    /**
     * Returns the Value of the first row whose ConfigName equals key. When no row matches, config
     * stays null and reading its Value throws inside the try. The result is then null, as it is
     * for any other failure.
     */
    public final String queryConfigValue(String key)
    {
        String configValue =null;
        try {
            Dao<SystemConfig,Integer> configDao=getHelper().getSystemConfigDao();

            SystemConfig config = null;
            if(configDao!=null) {

                QueryBuilder<SystemConfig, Integer> queryBuilder = configDao.queryBuilder();
                queryBuilder.where().eq("ConfigName", key);
                PreparedQuery<SystemConfig> preparedQuery = queryBuilder.prepare();
                config = !configDao.query(preparedQuery).isEmpty() ? configDao.query(preparedQuery).get(0) : null;
            }

            configValue = config.Value;

        }catch (Exception e){
            e.printStackTrace();
        }

        return  configValue;
    }

    /**
     * If getSystemConfigDao returns null, nothing is written and no exception is thrown, so
     * SetConfig still returns an empty string.
     */
    public final void saveConfig(String key,String value) throws SQLException {
        Dao<SystemConfig,Integer> configDao=getHelper().getSystemConfigDao();

        SystemConfig config = null;

        if(configDao!=null) {

            QueryBuilder<SystemConfig, Integer> queryBuilder = configDao.queryBuilder();
            queryBuilder.where().eq("ConfigName",key);
            PreparedQuery<SystemConfig> preparedQuery = queryBuilder.prepare();
            config=!configDao.query(preparedQuery).isEmpty()? configDao.query(preparedQuery).get(0): null;
            if(config==null)
            {
                SystemConfig systemConfig = new SystemConfig(key,value);
                configDao.create(systemConfig);
            }else{
                config.Value = value;
                configDao.update(config);
            }
        }
    }

    public final DatabaseHelper getHelper() {
        if(helper==null)
            helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper;
    }

    /**
     * Returns defaultValue only when no value is stored. Otherwise the result is true only for the
     * exact text "true", so "True" or "1" give false.
     */
    public boolean getBoolean(String key,boolean defaultValue)
    {
        String value = queryConfigValue(key);
        if(value==null)
            return defaultValue;
        else
            return queryConfigValue(key).equals("true");
    }

}
