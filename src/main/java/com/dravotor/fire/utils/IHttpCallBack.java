package com.dravotor.fire.utils;

public interface IHttpCallBack {
    /**
     * Called on the main thread. A failed request gives a code other than 200 and empty data.
     */
    void OnHttpRespose(String url, int responseCode, String data);
}
