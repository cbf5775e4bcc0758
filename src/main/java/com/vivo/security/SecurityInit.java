/*
 * Public entry points that start the SDK and release it. The Context-based paths derive an
 * application context and record its native library directory. They also tag
 * MobileAgentManager.TAG with the package name, build a Configuration and pass it to
 * MobileAgentManager.init. The Configuration-based paths call init directly. initialize(Context,
 * boolean) serializes callers and logs elapsed time, while initializeByThread runs the same work
 * on a new thread and waits a bounded time for it.
 */
package com.vivo.security;

import android.content.Context;

import com.vivo.security.utils.SLog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/*
 * 初始化类
 * @noinspection all
 */
@SuppressWarnings({"rawtypes"})
public class SecurityInit {
    // Empty until a Context-based initialization stores the app's native library directory here.
    public static String nativeLibraryDir = "";

    /*
     * 释放所有SDK资源
     */
    public static void freeResource() {
        // Only the native side is released; MobileAgentManager keeps its configuration and success
        // flag.
        MobileAgentManager.getInstance().freeResource();
    }

    /*
     * 初始化方法
     *
     * @param Context context context信息
     * @return boolean 如果成功可以进行后续操作，如果失败可以尝试一次初始化，仍然失败则降级处理
     */
    public static boolean initialize(Context context) {
        // Defaults isActiveCall to true.
        return initialize(context, true);
    }

    /*
     * 初始化方法，在子线程中执行初始化
     *
     * @param context 应用环境上下文
     * @param isActiveCall 传给MobileAgentManager.init的参数
     * @return boolean 如果成功可以进行后续操作，如果失败可以尝试一次初始化，仍然失败则降级处理
     */
    public static boolean initializeByThread(final Context context, final boolean isActiveCall) {
        // Rejected here before any thread is created; initialize_main would also return false for
        // null.
        if (context == null) {
            return false;
        }
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Calls initialize_main directly rather than the synchronized initialize, so this
                // path takes neither the class lock nor the timing log.
                return initialize_main(context, isActiveCall);
            }
        });
        Thread t = new Thread(task);
        t.setName("SecurityInit");
        t.start();
        try { // 最多等待1s结果
            // get waits at most 1000 ms. On timeout it throws TimeoutException, which the catch
            // turns into false, but the started thread is not cancelled and may still finish init
            // later. An exception thrown by init inside call arrives wrapped in ExecutionException
            // and is also reported as false.
            return task.get(1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "initializeByThread", e);
            return false;
        }
    }

    /*
     * 初始化方法
     *
     * @param context 应用环境上下文
     * @param isActiveCall 传给MobileAgentManager.init的参数
     * @return boolean 如果成功可以进行后续操作，如果失败可以尝试一次初始化，仍然失败则降级处理
     */
    public static boolean initialize_main(Context context, boolean isActiveCall) {
        if (context != null) {
            // Every later step in this path uses the application context, not the one passed in.
            context = context.getApplicationContext();
            nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            // For package com.example.app the tag becomes MobileAgentManager-com.example.app. The
            // change is global and affects log lines from every class.
            MobileAgentManager.TAG = MobileAgentManager.class.getSimpleName() + "-" + context.getPackageName();
            Configuration configuration = new Configuration.Builder(context).build();
            // Returns false if the native library did not load; other init failures surface as
            // JVQException.
            return MobileAgentManager.getInstance().init(configuration, isActiveCall);
        } else {
            return false;
        }
    }

    /*
     * 初始化方法，并记录耗时
     *
     * @param context 应用环境上下文
     * @param isActiveCall 传给MobileAgentManager.init的参数
     * @return boolean 如果成功可以进行后续操作，如果失败可以尝试一次初始化，仍然失败则降级处理
     */
    public static synchronized boolean initialize(Context context, boolean isActiveCall) {
        // synchronized on the class, so concurrent calls to this method run one at a time. Elapsed
        // time is logged only when initialize_main returns; if it throws, nothing is logged.
        long start = System.currentTimeMillis();
        boolean rt = initialize_main(context, isActiveCall);
        long end = System.currentTimeMillis();
        SLog.info(MobileAgentManager.TAG, "sdk_version=securitysdk-v1.4.8-62312b67d" + ",initialize use_time=" +
                (end - start) + " ms");
        return rt;
    }

    /*
     * 初始化方法
     *
     * @param configuration 配置类信息
     * @return boolean 如果成功可以进行后续操作，如果失败可以尝试一次初始化，仍然失败则降级处理
     */
    public static boolean initialize(Configuration configuration) {
        // Unlike the Context paths, a null configuration makes init throw JVQException with code
        // 501 instead of returning false. TAG and nativeLibraryDir stay as they are.
        return MobileAgentManager.getInstance().init(configuration, true);
    }

    /*
     * 初始化方法
     *
     * @param configuration 配置类信息
     * @param isActiveCall   传给MobileAgentManager.init的参数
     * @return boolean 如果成功可以进行后续操作，如果失败可以尝试一次初始化，仍然失败则降级处理
     */
    public static boolean initialize(Configuration configuration, boolean isActiveCall) {
        return MobileAgentManager.getInstance().init(configuration, isActiveCall);
    }
}
