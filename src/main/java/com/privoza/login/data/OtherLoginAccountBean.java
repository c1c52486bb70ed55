/*
 * Records which third-party account IDs have been seen, for each provider key fb, gp and line. It
 * keeps them as one JSON object of string arrays, stored as text through SpUtils under
 * "sq_prefs_sea" and the account_sp key. Nothing is cached in memory: every public method parses
 * the stored text again into a fresh bean. The save methods add the ID if absent and write the
 * whole object back, while the isNew checks only read.
 */
package com.privoza.login.data;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginAccountBean {
    private static final String ACCOUNT_SP = "account_sp";
    private ArrayList<String> fb = new ArrayList<>();
    private ArrayList<String> gp = new ArrayList<>();
    private ArrayList<String> line = new ArrayList<>();

    private static OtherLoginAccountBean getAccountBean(){
        OtherLoginAccountBean otherLoginAccountBean = new OtherLoginAccountBean();
        String account = SpUtils.getInstance().getString("sq_prefs_sea",ACCOUNT_SP);
        JSONObject object = null;
        // A missing or empty stored string yields a bean with three empty lists.
        if (!TextUtils.isEmpty(account)){
            try {
                 object = new JSONObject(account);
                // A missing key leaves that provider's list empty, without error.
                if (object.has("fb")){
                    JSONArray fbArray = object.getJSONArray("fb");
                    for (int i=0 ;i<fbArray.length();i++){
                        otherLoginAccountBean.fb.add(fbArray.getString(i));
                    }
                }
                if (object.has("gp")){
                    JSONArray gpArray = object.getJSONArray("gp");
                    for (int i=0 ;i<gpArray.length();i++){
                        otherLoginAccountBean.gp.add(gpArray.getString(i));
                    }
                }
                if (object.has("line")){
                    JSONArray lineArray = object.getJSONArray("line");
                    for (int i=0 ;i<lineArray.length();i++){
                        otherLoginAccountBean.line.add(lineArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return otherLoginAccountBean;
    }

    private static void saveAccountBean(OtherLoginAccountBean accountBean){
        // Every list is written even when empty, as [], so the saved object always holds all three
        // keys.
        JSONArray fbArray = new JSONArray();
        ArrayList<String> fb = accountBean.fb;
        if (fb!=null){
            if (fb.size()>0){
                for (String fbAccount : accountBean.fb){
                    fbArray.put(fbAccount);
                }
            }
        }

        JSONArray gpArray = new JSONArray();
        ArrayList<String> gp = accountBean.gp;
        if (gp!=null){
            if (gp.size()>0){
                for (String gpAccount : accountBean.gp){
                    gpArray.put(gpAccount);
                }
            }
        }

        JSONArray lineArray = new JSONArray();
        ArrayList<String> line = accountBean.line;
        if (line!=null){
            for (String lAccount : accountBean.line){
                lineArray.put(lAccount);
            }
        }
        // put with a non-null name and a JSONArray value does not throw here, so all three keys
        // reach the saved text.
        JSONObject object = new JSONObject();
        try {
            object.put("fb",fbArray);
            object.put("gp",gpArray);
            object.put("line",lineArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SpUtils.getInstance().putString("sq_prefs_sea",ACCOUNT_SP,object.toString());
    }

    public static void saveGpAccount(String account){
        OtherLoginAccountBean accountBean = getAccountBean();
        // The contains check keeps IDs unique; the object is still rewritten even when nothing
        // changed.
        if (accountBean.gp.contains(account)){
        }else {
            accountBean.gp.add(account);
        }
        saveAccountBean(accountBean);
    }

    public static void saveFbAccount(String account){
        OtherLoginAccountBean accountBean = getAccountBean();
        if (accountBean.fb.contains(account)){
        }else {
            accountBean.fb.add(account);
        }
        saveAccountBean(accountBean);
    }

    public static void saveLineAccount(String account){
        OtherLoginAccountBean accountBean = getAccountBean();
        if (accountBean.line.contains(account)){
        }else {
            accountBean.line.add(account);
        }
        saveAccountBean(accountBean);
    }

    public static boolean isNewGpAccount(String account){
        OtherLoginAccountBean accountBean = getAccountBean();
        // True when the ID has never been saved for gp, including when nothing is stored at all.
        return accountBean.gp == null ||!accountBean.gp.contains(account);
    }

    public static boolean isNewFbAccount(String account){
        OtherLoginAccountBean accountBean = getAccountBean();
        return accountBean.fb == null ||!accountBean.fb.contains(account);
    }

    public static boolean isNewLineAccount(String account){
        OtherLoginAccountBean accountBean = getAccountBean();
        return accountBean.line == null ||!accountBean.line.contains(account);
    }

}
