/*
 * Keeps each conversation's history as one text file per account, under a directory chosen by
 * type: 1 for person-to-person, 2 for group. Saving turns the whole list into a JSON object
 * holding an "IMChatItem" array and encrypts it with a fixed key on API 26 and above. Loading
 * reads the file, tries to decrypt it and parses it back. Appending is a load, an add and a full
 * rewrite. Every file name passes a canonical-path check that keeps it inside the chosen
 * directory.
 */
package com.lorbero.weblib.im.data;

import android.os.Build;
import android.util.Log;

import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.utils.EncryptUtil;
import com.lorbero.weblib.utils.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMChatLocalRepository {

    public static final String TAG = "IMChatLocalRepository";

    /* IM 根目录 */
    private static final String ROOT_IM_CHAT = "imc/";

    /* 数据参数 */
    private static final String SECRET_KEY = "CHANGE_ME_16_KEY";
    private static final String ROOT_P2P = "P2P/";
    private static final String ROOT_P2G = "P2G/";

    private static IMChatLocalRepository instance = null;

    /**
     * The single instance is created on the first call.
     */
    public static IMChatLocalRepository getInstance() {
        if (instance == null) {
            instance = new IMChatLocalRepository();
        }
        return instance;
    }

    /* 将该用户的该type为模式的聊天信息编码存储到本地 */
    public void saveLocalRecord(String sObject, int type, List<IMChatItem> messageList) {
        /* 文件根目录 */
        String file_path = returnChatDirPath(type);
        // An unknown type writes nothing.
        if (file_path == null) {
            return;
        }

        File file = resolveChatFile(file_path, sObject);
        if (file == null) {
            return;
        }
        /* 创建目录文件 */
        if (!file.getParentFile().exists()) {
            Boolean boolean_file_dir = file.getParentFile().mkdirs();
            if (!boolean_file_dir) {
                Log.d(TAG, "loadLocalRecord: 文件夹创建失败");
                return;
            }
        }

        StringBuilder mDate = new StringBuilder();

        // Opening with append false truncates the file, so each save replaces the whole history.
        try (FileOutputStream out = new FileOutputStream(file, false);     //false --> 先删除再写入
             OutputStreamWriter outWriter = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {

            // Two items produce {"IMChatItem":[a,b]}, with commas only between items, and an empty
            // list produces {"IMChatItem":[]}.
            mDate.append("{\"IMChatItem\":[");
            Iterator<IMChatItem> mIterator = messageList.iterator();
            while (mIterator.hasNext()){
                IMChatItem item = mIterator.next();
                mDate.append(item.toJsonString());
                if (mIterator.hasNext()) {
                    mDate.append(",");
                }
            }
            mDate.append("]}");

            // Below API 26 the JSON is written as plain text. On newer devices a failed decrypt
            // falls back to the raw text, so plain files still load there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //自 android羊角螺旋桨以来
                String mDateByteStr = EncryptUtil.Encrypt(mDate.toString(), SECRET_KEY);
                outWriter.write(mDateByteStr);
            } else {
                outWriter.write(mDate.toString());
            }

            outWriter.close();
            out.close();

        } catch (IOException e){
            e.printStackTrace();
            Log.d(TAG, "saveLocalRecord: 文件读取出错");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 删除本地聊天记录 */
    public boolean delLocalRecord(String sObject, int type){
        /* 文件根目录 */
        String file_path = returnChatDirPath(type);
        if (file_path == null) {
            return false;
        }

        File file = resolveChatFile(file_path, sObject);
        if (file == null) {
            return false;
        }
        // A missing file counts as a failed delete.
        if (!file.exists()) {
            Log.d(TAG, "delLocalRecord: 文件不存在");
            return false;
        }

        return file.delete();
    }

    /* 载入该用户的该type模式的本地聊天记录数据 */
    public List<IMChatItem> loadLocalRecord(String sObject, int type) {
        /* 文件根目录 */
        String file_path = returnChatDirPath(type);
        if (file_path == null) {
            return null;
        }

        File file = resolveChatFile(file_path, sObject);
        if (file == null) {
            return null;
        }
        /* 创建目录文件 */
        if (!file.getParentFile().exists()) {
            Boolean boolean_file_dir = file.getParentFile().mkdirs();
            if (!boolean_file_dir) {
                Log.d(TAG, "loadLocalRecord: 文件夹创建失败");
                return null;
            }
        }

        /* 判断文件是否存在 */
        if (!file.exists()) {
            Log.d(TAG, "loadLocalRecord: 本地不存在与当前用户的聊天记录");
            return null;
        }

        StringBuilder result = new StringBuilder();
        try (FileInputStream streamFile = new FileInputStream(file);
             InputStreamReader reader = new InputStreamReader(streamFile, StandardCharsets.UTF_8)) {

            int number = 0;
            // Characters are read one at a time until -1, so the builder always ends with one
            // extra character.
            while (number != -1) {
                number = reader.read();
                result.append((char) number);
            }
            reader.close();
            streamFile.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "loadLocalRecord: 文件不存在或文件为目录");
            return null;
        } catch (Exception e) {
            Log.d(TAG, "loadLocalRecord: 读取过程中出现问题");
            return null;
        }

        // A length of 1 or less means the file was empty and held only that extra character, which
        // is treated like having no history.
        if (result.toString().length() <= 1) {
            return null;
        }

        /* 读取结束时 read() 返回的 -1 也被追加为一个字符，需要去除 */
        String resultStr = result.toString().substring(0, result.toString().length() - 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //自 android羊角螺旋桨以来
            String mDateByteList = null ;
            try {
                // A failed decryption leaves this null, and the raw text is parsed instead.
                mDateByteList = EncryptUtil.Decrypt(resultStr, SECRET_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parseIMChatItemData(mDateByteList != null ? mDateByteList : resultStr);
        } else {
            return parseIMChatItemData(resultStr);
        }
    }

    /* 向本地文件中添加新的聊天内容 */
    public void appendRecord(String sObject, int type, IMChatItem messageItem) {
        Log.d(TAG, "appendRecord: 追加新消息" + messageItem.getSmsText() + "到历史纪录");
        List<IMChatItem> newRecordList = loadLocalRecord(sObject, type);
        // Null covers a missing file, an unknown type and unparsable content. In each of those
        // cases the saved history becomes just the new message.
        if (newRecordList == null) {
            newRecordList = new ArrayList<>(1);
            newRecordList.add(messageItem);
        } else {
            newRecordList.add(messageItem);
        }
        saveLocalRecord(sObject, type, newRecordList);
    }

    /* 获取聊天记录根目录 */
    private String returnChatDirPath(int type) {
        // Types other than 1 and 2 yield null, which every caller treats as doing nothing.
        if (type == 1) {
            return PathUtil.returnPath(ROOT_IM_CHAT + ROOT_P2P);
        } else if (type == 2) {
            return PathUtil.returnPath(ROOT_IM_CHAT + ROOT_P2G);
        } else {
            Log.d(TAG, "returnChatDirPath: TYPE ERROR !");
            return null;
        }
    }

    /* 获取聊天记录文件，文件须位于聊天记录目录之内 */
    private File resolveChatFile(String dirPath, String sObject) {
        try {
            // For example, "alice" resolves to alice.txt inside the directory, while "../x"
            // resolves outside it and is refused. The appended separator also keeps a sibling
            // directory sharing the same name prefix from matching.
            File baseDir = new File(dirPath).getCanonicalFile();
            File file = new File(dirPath, sObject + ".txt").getCanonicalFile();
            if (!file.getPath().startsWith(baseDir.getPath() + File.separator)) {
                Log.d(TAG, "resolveChatFile: 文件路径不在聊天记录目录内");
                return null;
            }
            return file;
        } catch (IOException e) {
            Log.d(TAG, "resolveChatFile: 文件路径解析失败");
            return null;
        }
    }

    /**
     * All eight keys must be present with matching types. One bad item makes the whole parse
     * return null rather than skipping that item.
     */
    private List<IMChatItem> parseIMChatItemData(String jsonData) {
        List<IMChatItem> resRecordList = new ArrayList<>();
        JSONArray IMChatArray;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            IMChatArray = jsonObject.getJSONArray("IMChatItem");
            for (int i = 0; i < IMChatArray.length(); i++) {
                JSONObject item = IMChatArray.getJSONObject(i);
                IMChatItem chatItem = new IMChatItem(
                        item.getString("name"),
                        item.getString("portrait"),
                        item.getString("account"),
                        item.getString("smsText"),
                        item.getLong("timestamp"),
                        item.getInt("type"),
                        item.getInt("msgType"),
                        item.getLong("topicId")
                );
                resRecordList.add(chatItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return resRecordList;
    }

}
