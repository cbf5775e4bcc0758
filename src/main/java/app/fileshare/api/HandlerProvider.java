package app.fileshare.api;

import java.util.List;

/**
 * AIDL请求获取RequestHandler
 *
 */
public interface HandlerProvider {
    /**
     * 获取RequestHandler对象，用于处理AIDL请求
     *
     * @return 处理AIDL请求实现类
    */
    List<RequestHandler> getHandlers();
}
