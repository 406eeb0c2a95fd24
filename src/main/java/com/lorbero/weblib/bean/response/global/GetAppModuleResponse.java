package com.lorbero.weblib.bean.response.global;

import com.lorbero.weblib.bean.response.BaseResponse;

import java.util.List;

/**
 * 获取应用模块的回应数据子类
 */
public class GetAppModuleResponse extends BaseResponse {

    private List<AppModuleEntity> appModules;

    public List<AppModuleEntity> getAppModules() {
        return appModules;
    }

    /**
     * logo is a path that the server URL is put in front of, as is.
     */
    public static class AppModuleEntity {
        private String url;
        private String logo;
        private String name;
        private String schema;

        public String getUrl() {
            return url;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getSchema() {
            return schema;
        }
    }
}
