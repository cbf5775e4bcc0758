package app.fileshare.api;

import java.io.InputStream;
import java.util.List;

/**
 * 文件共享
 *
 */
public interface FileShareService {

    /**
     * 写入文件
     *
     * @param fileName 文件名称
     * @param inputStream 要写入的文件输入流
     * @return 返回是否写入成功
    */
    boolean writeFile(String fileName, InputStream inputStream);

    /**
     * 获取共享路径
     *
     * @param packageName 请求方的包名
     * @return 共享路径列表
    */
    List<String> getSharedPaths(String packageName);
}
