/*
 * Describes one homepage module: a type code, the url it opens, a display name, and for custom
 * modules a logo url and schema. Modules made from a type code between 0 and 3 take their name
 * from string resources. Custom ones take name and logo from the caller and are typed LMS or web
 * by their url. The type drives the name and icon resource lookups.
 */
package com.lorbero.weblib.data.global;

import android.support.annotation.NonNull;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.utils.StringUtil;

/***
 * Global model view (module of homepage)
 */
public class Module {
    /**
     * Only codes 0 to 3 pass the type constructor; TYPE_WEB comes solely from the custom
     * constructor.
     */
    public static final int TYPE_WATCH = 0;
    public static final int TYPE_PORTAL = 1;
    public static final int TYPE_LMS = 2;
    public static final int TYPE_CCNL = 3;
    public static final int TYPE_WEB = 4;

    /**
     * Built when the class loads, which already needs WebLibApplication.getMyApplication to
     * resolve the name string.
     */
    public static final Module WATCH_MODULE = new Module(TYPE_WATCH, null);

    public static final Module LMS_MODULE = new Module(TYPE_LMS, null);

    private final int type;
    /** the url may be `null` for the built-in modules (WATCH_MODULE, LMS_MODULE) */
    private final String url;
    /** the logo url is `null` for modules created by type (logo is from local resource) */
    private final String logoUrl;
    private final String name;
    private String schema;

    public Module(int type, String url) {
        super();
        if (type < 0 || type > 3) {
            throw new IllegalArgumentException("Illegal type argument. You should use the " +
                    "static field in class Module.");
        }
        this.type = type;
        this.url = url;
        this.name = WebLibApplication.getMyApplication().getString(getNameIdByModuleType(type));
        // TODO 主页模块不存在logoUrl？
        this.logoUrl = null;
    }
    // 自定义模块
    public Module(@NonNull String url,@NonNull String logoUrl,@NonNull String name,String schema){
        super();
        // Only an exact match with this one address makes a custom module TYPE_LMS, giving it the
        // LMS icon; any other url, even one with a trailing slash, becomes TYPE_WEB.
        if("http://lms.campus.example".equals(url)){
            this.type = TYPE_LMS;
        }
        else this.type = TYPE_WEB;
        this.url = url;
        this.logoUrl = logoUrl;
        this.name = name;
        this.schema = schema;
    }

    public int getType() {
        return type;
    }

    /**
     * Gives -1 for TYPE_WEB, which the lookup has no case for; custom modules carry their name and
     * logo in getName and getLogoUrl.
     */
    public int getNameId() {
        return getNameIdByModuleType(type);
    }

    public int getDrawableId() {
        return getDrawableIdByModuleType(type);
    }

    public String getUrl() {
        return url;
    }

    public boolean hasUrl() {
        return !StringUtil.isEmpty(url);
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public String getSchema(){ return schema;};

    /**
     * -1 marks a type with no resource, which for a constructed module can only be TYPE_WEB.
     */
    protected static int getNameIdByModuleType(int type) {
        int nameId = -1;
        switch (type) {
            case Module.TYPE_WATCH:
                nameId = R.string.module_watch;
                break;
            case Module.TYPE_PORTAL:
                nameId = R.string.module_portal;
                break;
            case Module.TYPE_LMS:
                nameId = R.string.module_lms;
                break;
            case Module.TYPE_CCNL:
                nameId = R.string.module_ccnl;
                break;
        }
        return nameId;
    }

    protected static int getDrawableIdByModuleType(int type) {
        int drawableId = -1;

        switch (type) {
            case Module.TYPE_WATCH:
                drawableId = R.drawable.ic_watch;
                break;
            case Module.TYPE_PORTAL:
                drawableId = R.drawable.ic_portal;
                break;
            case Module.TYPE_LMS:
                drawableId = R.drawable.ic_lms;
                break;
            case Module.TYPE_CCNL:
                drawableId = R.drawable.ic_ccnl;
                break;
        }
        return drawableId;
    }

}
