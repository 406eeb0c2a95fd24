/*
 * Immutable bundle of what a server returns with its system version: CAS login url, thumbnail
 * limits, module list and service. GlobalDataRepository keeps one per cached server url and
 * answers getModules and getService from it.
 */
package com.lorbero.weblib.data.global;

import java.util.List;

public class SystemConfig {
    private final String casLoginUrl;
    private final ThumbnailConfig thumbnailConfig;
    private final List<Module> modules;
    private final Service service;

    public SystemConfig(String casLoginUrl, ThumbnailConfig thumbnailConfig, List<Module> modules,Service service) {
        this.casLoginUrl = casLoginUrl;
        this.thumbnailConfig = thumbnailConfig;
        this.modules = modules;
        this.service =service;
    }

    public String getCasLoginUrl() {
        return casLoginUrl;
    }

    public ThumbnailConfig getThumbnailConfig() {
        return thumbnailConfig;
    }

    public List<Module> getModules() {
        return modules;
    }

    public Service getService() {
        return service;
    }
}
