package com.lorbero.weblib.data.contact.source.local;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.ContactDataSource;

import java.util.List;

/**
 * StorableContactDataSource是ContactDataSource的扩展
 * 除了contact数据的读取功能，该数据源还提供contact数据的写入功能
 */
public interface StorableContactDataSource extends ContactDataSource {

    /**
     * 存入全部联系人
     * @param data 全部联系人的数据
     * @param dataServerInfo 这份数据所来源的服务器信息，用于区分不同服务器的数据
     */
    void saveData(List<Member> data, ServerInfo dataServerInfo);
}
