package com.calteren.customer.Commons;

/**
 * Addresses on the shop's server. The fields are public so that a run or a test can point one at
 * another server by assigning it.
 */
public class Commons_URL {
    private static Commons_URL instance = new Commons_URL();

    private static final String HOST = "http://app.shop.example";

    public String update_url = HOST + "/api/app/version";
    public String commitLog = HOST + "/api/app/log";
    public String getShopping = HOST + "/api/shopping/list";
    public String downLoadVoiceBaseUrl = HOST + "/";
    public String commitVoice = HOST + "/api/voice/upload";
    public String commit_H5File_image = HOST + "/api/file/image";
    public String commit_H5File_video = HOST + "/api/file/video";
    public String photo_imag = HOST + "/api/photo/identify";
    public String qrcode_search = HOST + "/api/qrcode/search";

    public static Commons_URL getInstance() {
        return instance;
    }

    public String getQRCODE_SEARCH() {
        return qrcode_search;
    }
}
