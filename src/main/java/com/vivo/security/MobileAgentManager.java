/*
 * Holds the process-wide initialization state that the other classes consult before any native
 * crypto call. A lazily created singleton stores the configuration and a success flag in init.
 * checkInited reports true only after init has stored a configuration and set that flag.
 * freeResource hands native cleanup to SecurityCryptor. The public static TAG is shared log state
 * that other classes both read and overwrite.
 */
package com.vivo.security;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.utils.SLog;

import lombok.SneakyThrows;

/*
 * 底层实现类，负责初始化信息存储
 * 用户可不必关心
 *
 */
@SuppressWarnings({"rawtypes"})
public class MobileAgentManager {
    // Not final: SecurityInit.initialize_main rewrites it to append the package name, and every
    // class here logs with whatever value it currently holds.
    public static String TAG = MobileAgentManager.class.getSimpleName();
    // volatile so the double-checked lock in getInstance never hands another thread a partly built
    // instance.
    private static volatile MobileAgentManager mInstance = null;
    @SuppressWarnings("unused")
    private boolean isActiveCall;
    private Configuration configuration = null;
    private boolean mIsInitSuccess = false;

    private MobileAgentManager() {
    }

    static MobileAgentManager getInstance() {
        if (mInstance == null) {
            synchronized (MobileAgentManager.class) {
                if (mInstance == null) {
                    mInstance = new MobileAgentManager();
                }
            }
        }

        return mInstance;
    }

    // 检查是否已成功初始化
    boolean checkInited() {
        // A null configuration is the only case that logs. An init that stopped because the native
        // library did not load also leaves configuration null, since it returns before storing it.
        if (configuration == null) {
            SLog.w(TAG, "checkInited SecuritySDK is not inited!");
            return false;
        } else if (!mIsInitSuccess) {
            return false;
        }
        return true;
    }

    void freeResource() {
        // Logs only when the native call reports success; a failure is silent.
        if (SecurityCryptor.nativeFreeResource()) {
            SLog.i(TAG, "free resource success!");
        }
    }

    boolean init(Configuration configuration) {
        return init(configuration, true);
    }

    /*
     * 初始化函数
     * @param configuration SDK的配置类
     */
    @SneakyThrows
    boolean init(Configuration configuration, boolean isActiveCall) {
        if (configuration != null) {
            try {
                // Set before the load check, so it is true even when init then returns false.
                SecurityCryptor.initClass = true;
                if (!SecurityCryptor.isLoadSoOK) { // 类库未load成功直接返回
                    return false;
                }

                this.isActiveCall = isActiveCall;
                this.configuration = configuration;

                // The flag is set only on this path, so checkInited passes only after a call got
                // past the library check with a non-null configuration.
                mIsInitSuccess = true;

                return true;
            } catch (Throwable e) {
                SLog.e(TAG, "initSecurityData failed! security_data.png not exist?", e);
                // @SneakyThrows lets these JVQExceptions escape without a throws clause. Code 520
                // wraps any failure in the try, and 501 marks a null configuration.
                throw new JVQException(e, 520);
            }
        } else {
            throw new JVQException("configuration is null!", 501);
        }
    }

}
