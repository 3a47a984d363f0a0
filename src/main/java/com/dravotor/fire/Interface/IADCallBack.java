/*
 * Callbacks for an ad's open result, click, close and error, each by ad name.
 */
package com.dravotor.fire.Interface;

public interface IADCallBack {
    void onOpenResult(boolean bsuccess, String adName);

    void onClicked(String adName);

    void onClose(String adName);

    void onError(String adName);
}
