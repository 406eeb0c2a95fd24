/*
 * Converts server and judge lists to and from JSON with Gson. The put methods only serialise the
 * list and return the string; they never write to the SharedPreferences, which is checked only for
 * null. The get methods read the "server" and "servertt" keys and parse them back. They return
 * null when the key is absent, because Gson yields null for null input.
 */
package com.lorbero.weblib.utils;

import android.content.SharedPreferences;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.login.JudgeSave;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {

    private static String SERVER_ADDRESS = "server";

    public static String putServerList(SharedPreferences sp, List<ServerInfo> serverlist){
        if (sp == null) {
            return null;
        }
        Gson gson = new Gson();
        String json=gson.toJson(serverlist);
        return json;


    }

    public  static  String putJudgeList(SharedPreferences sp, List<JudgeSave> judgelist){
        if (sp == null) {
            return null;
        }
        Gson gson = new Gson();
        String json=gson.toJson(judgelist);
        return json;


    }

    public static List<ServerInfo> getServerInfo (SharedPreferences sp) {
        if (sp == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = sp.getString(SERVER_ADDRESS, null);
        List<ServerInfo> infos= gson.fromJson(json,new TypeToken<List<ServerInfo>>() {}.getType());
        return infos;

    }



    public static List<JudgeSave> getServerSaveInfo(SharedPreferences sp) {
        if (sp == null) {
            return null;
        }
        Gson gson = new Gson();
        // Reads a different key from getServerInfo, so the two lists are stored independently.
        String json = sp.getString("servertt", null);
        List<JudgeSave> infos= gson.fromJson(json,new TypeToken<List<JudgeSave>>() {}.getType());
        return infos;

    }
}
