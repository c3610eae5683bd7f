/*
 * Wraps one SharedPreferences file behind a lazily created singleton, with a single editor that
 * every write reuses and commits synchronously. The typed put and get methods pick the storage
 * type from the runtime class of the value or default. Login history is kept as one JSON map under
 * HISTORY_ACCOUNT, which GsonUtil reads, merges and rewrites on each add. Failed domains are kept
 * as one comma-separated string under FAIL_DOMAIN, which the add, remove and get methods split and
 * rejoin.
 */
package com.zendedor.tweb.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zendedor.tweb.utils.GsonUtil;
import com.zendedor.tweb.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * singleinstance
 **/
public class SpHelperUtil {

    /**
     * Set once by getInstance; the constructor is public too, so further instances over the same
     * file can be built.
     */
    public static SpHelperUtil spHelper;
    private final String fileName = "DongHeAPP";
    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;

    public SpHelperUtil(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // One editor serves the instance's whole life; each write method puts into it and then
        // commits.
        editor = sharedPreferences.edit();
    }

    public static synchronized SpHelperUtil getInstance(Context mContext) {
        if (spHelper == null) {
            // The application context is held rather than the caller's, so a passed-in activity is
            // not retained.
            spHelper = new SpHelperUtil(mContext.getApplicationContext());
        }
        return spHelper;
    }

    /**
     * 保存文件
     */
    public void put(String key, Object value) {
        // A null value is dropped silently rather than removing the key.
        if (editor == null || value == null) return;
        // The type is chosen from the value's runtime class; anything else, such as a Double 1.5,
        // is stored as its toString text "1.5".
        if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else editor.putString(key, value.toString());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * 获取默认内容
     */
    public Object get(String key, Object defaultObject) {
        // The default's runtime class picks the getter; a null or unhandled default reads the key
        // as a String with "" as fallback.
        if (defaultObject instanceof String)
            return sharedPreferences.getString(key, (String) defaultObject);
        else if (defaultObject instanceof Integer)
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        else if (defaultObject instanceof Boolean)
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        else if (defaultObject instanceof Float)
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        else if (defaultObject instanceof Long)
            return sharedPreferences.getLong(key, (Long) defaultObject);
        else return sharedPreferences.getString(key, "");
    }

    /**
     * The compiler picks this overload for a String default, and the two below for boolean and
     * int; they skip the type dispatch of get(String, Object).
     */
    public String get(String key, String defalut) {
        return sharedPreferences.getString(key, defalut);
    }

    public boolean get(String key, boolean defalut) {
        return sharedPreferences.getBoolean(key, defalut);
    }

    public int get(String key, int defalut) {
        return sharedPreferences.getInt(key, defalut);
    }

    //添加用户登录历史 保存成 Map 对象json
    public void addHistory(String accountKey, String userPassword) {
        String oldHistory = sharedPreferences.getString(SPConstantKey.HISTORY_ACCOUNT, "");
        HashMap<String, String> userMaps = new HashMap<String, String>();
        // A missing or empty entry starts a fresh map; otherwise the stored JSON is parsed back
        // into entries first.
        if (!TextUtils.isEmpty(oldHistory)) { //先取出原有的
            userMaps.putAll(GsonUtil.getInstance().toMap(oldHistory));
        }
        // An existing account key is replaced: with {"a":"1"} stored, addHistory("a","2") saves
        // {"a":"2"}.
        userMaps.put(accountKey, userPassword);  //覆盖相同的账号

        //再拼接之前取出的 Map
        String mapJson = GsonUtil.getInstance().toJson(userMaps);

        editor.putString(SPConstantKey.HISTORY_ACCOUNT, mapJson);
        editor.commit();
    }

    //获取用户登录历史 返回 Map json
    public HashMap<String, String> getHistory() {
        String historyJson = sharedPreferences.getString(SPConstantKey.HISTORY_ACCOUNT, "");
        LogUtil.i("historyJson length = " + (historyJson == null ? 0 : historyJson.length()));
        HashMap<String, String> userMaps = new HashMap<String, String>();

        // The map is returned empty when parsing gives null or no entries; toMap parses the string
        // again on each of its three calls.
        if (null != GsonUtil.getInstance().toMap(historyJson) && GsonUtil.getInstance().toMap(historyJson).size() > 0) {
            userMaps.putAll(GsonUtil.getInstance().toMap(historyJson));
        }

        return userMaps;
    }

    //添加请求失败域名
    public void addFailDomain(String domain){
        String settingFailDomain = sharedPreferences.getString(SPConstantKey.FAIL_DOMAIN, "");
        String failDomain;
        if(!TextUtils.isEmpty(settingFailDomain)){
            // The stored string is split on commas so a domain already present is not added twice:
            // with "a.com" stored, adding "b.com" gives "a.com,b.com", while adding "a.com" leaves
            // it unchanged.
            if(Arrays.asList(settingFailDomain.split(",")).contains(domain)){
                failDomain = settingFailDomain;
            }else {
                failDomain = settingFailDomain+ ","+ domain;
            }
        }else {
            failDomain = domain;
        }
        editor.putString(SPConstantKey.FAIL_DOMAIN, failDomain);
        editor.commit();
    }

    public void removeFailDomain(String domain){
        List<String> failDomainList = getFailDomain();
        if(failDomainList.size()>0 && failDomainList.contains(domain)){
            // List.remove takes out only the first match; a domain not in the list leaves it as it
            // was, but the string is still rewritten.
            failDomainList.remove(domain);
        }
		StringBuilder stringBuilder = new StringBuilder();
        for (String failDomain : failDomainList) {
            stringBuilder.append(failDomain).append(",");
        }
		if(stringBuilder.length()>0){
            // Drops the trailing comma: a remaining [b.com] builds "b.com," and is saved as
            // "b.com"; an empty list saves "".
            stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));
        }
        editor.putString(SPConstantKey.FAIL_DOMAIN, stringBuilder.toString());
        editor.commit();
    }
    public List<String> getFailDomain(){
		List<String> failDomains = new ArrayList<>();
        String settingFailDomain = sharedPreferences.getString(SPConstantKey.FAIL_DOMAIN, "");
        if(!TextUtils.isEmpty(settingFailDomain)){
            // String.split drops trailing empty parts, so a trailing comma adds no empty entry;
            // the returned list is a fresh copy the caller may change.
            String[] domains = settingFailDomain.split(",");
            if(domains.length>0){
                failDomains.addAll(Arrays.asList(domains));
            }
        }
		return failDomains;
    }

    public void remove(String preferenceKey) {
        if (editor == null) return;
        editor.remove(preferenceKey).commit();
    }

    public void clear() {
        if (editor == null) return;
        // Removes every key in this file, including the history and the failed domains.
        editor.clear().commit();
    }

    public boolean contain(String sta) {
        return sharedPreferences.contains(sta);
    }
}
