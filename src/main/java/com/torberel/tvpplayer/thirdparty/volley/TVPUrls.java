package com.torberel.tvpplayer.thirdparty.volley;

/**
 * The addresses of the vendor's app store server.
 */
public enum TVPUrls {
    /** the app's newest version: {"product_version_code","download_url"} */
    VERSION_UPDATE("/appstore/index.php"),
    /** the video parser plugin: {"data":{"soFileId","fileVersion","MD5","fileUrl","fileSize","remark"}} */
    APP_STORE("/appstore/sofile.php");

    private static final String HOST = "http://api.tvpplayer.example.com";

    private final String path;

    TVPUrls(String path) {
        this.path = path;
    }

    public String getUrl() {
        return HOST + path;
    }
}
