package cn.com.syretix.goskyxyzc;

public final class BuildConfig {
    public static final String APPLICATION_ID = "cn.com.syretix.goskyxyzc";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "all32";
    public static final int VERSION_CODE = 20220816;
    public static final String VERSION_NAME = "1.50";
}
