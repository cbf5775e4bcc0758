package app.fileshare.api;

import android.os.Bundle;

import app.aidl.MultiAidlCallBack;

/**
 * 请求入口
 *
 */
public interface RequestHandler {

    /**
     * 处理AIDL请求
     *
     * @param bundle 请求参数包含methodName和其他参数
     * @param callback 用来返回结果
     */
    void handleRequest(Bundle bundle, MultiAidlCallBack callback);
}
