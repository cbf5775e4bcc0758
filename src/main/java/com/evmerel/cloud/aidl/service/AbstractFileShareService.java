/*
 * Base class for file-share services. It supplies MultiFunctionService's handler list by adding a
 * NoteRequestHandler built on this service to the singleton's "other" listener list and returning
 * that list.
 */
package com.evmerel.cloud.aidl.service;

import app.aidl.MultiFunctionAidlUtil;

import app.aidl.service.NoteRequestHandler;

import app.fileshare.api.FileShareService;
import app.fileshare.api.RequestHandler;

import java.util.List;

/**
 *
 * 文件共享服务抽象类
 */
public abstract class AbstractFileShareService extends MultiFunctionService implements FileShareService {

    /**
     * 获取handler的集合
     */
    @Override
    public List<RequestHandler> getHandlers() {
        // MultiFunctionService.onBind calls this on every bind, so a new NoteRequestHandler is
        // passed to addOtherListener each time.
        MultiFunctionAidlUtil.getInstance().addOtherListener(new NoteRequestHandler(this));
        return MultiFunctionAidlUtil.getInstance().getOtherListeners();
    }

}
