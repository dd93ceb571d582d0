/*
 * Loads one ad for a placement in the background. It requests an ad configuration over HTTP,
 * decodes and parses it, downloads and unpacks the ad's resource archive into a per-resource
 * directory, and then posts to mainHandler either message 257 carrying the AdInfo or message 258
 * for failure. The steps run on a dedicated HandlerThread: the HTTP callbacks hold the loader only
 * weakly and mostly post messages to MessageHandler, which calls back into the loader. Once a
 * resource is ready, a check repeated every 10 seconds compares its age with expireSeconds and
 * reloads the ad once it has expired. destroy quits the thread, so it must be the last call.
 */
package com.beldedor.playableads.cache;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.beldedor.analytics.StatReporter;
import com.beldedor.common.util.ResourceLookup;
import com.beldedor.util.NetworkType;
import com.beldedor.core.device.DeviceInfo;
import com.beldedor.playableads.log.Logger;
import com.beldedor.playableads.log.StatsReporter;
import com.beldedor.playableads.net.HttpClient;
import com.beldedor.playableads.net.NetworkException;
import com.beldedor.playableads.net.ResourceInfo;
import com.beldedor.playableads.request.RequestBuilder;
import com.beldedor.playableads.request.RequestFactory;
import com.beldedor.playableads.scene.model.AdInfo;
import com.beldedor.playableads.scene.model.Screen;
import com.beldedor.playableads.utils.FileUtils;
import com.beldedor.playableads.utils.PrefsUtils;
import com.sm.avid.decode.AvidDecode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

final class AdLoader2 {
    private HandlerThread workerThread;
    /**
     * Runs on workerThread's looper, so loading steps are handled one at a time in the order they
     * were posted.
     */
    private MessageHandler transactionHandler;
    /**
     * Sends the configuration request and returns its body as a string. It is set to null by
     * releaseResources.
     */
    private RequestBuilder requestTask;
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    /**
     * Downloads the resource file and yields a ResourceInfo. It is also set to null by
     * releaseResources.
     */
    private RequestBuilder downloadTask;
    private ResultCallback resultCallback;
    private FailureCallback failureCallback;
    private StatsReporter listener;
    private ContextHolder contextProvider;
    private Handler mainHandler;
    private String placement;
    /**
     * The parsed configuration of the ad being loaded or held ready. While it is non-null,
     * requestAd sends nothing.
     */
    private Screen currentConfig;
    /**
     * The configuration kept by loadNextAd, so the expiry check does not delete a resource
     * directory that the previous ad still names.
     */
    private Screen previousConfig;
    /**
     * True from the moment a configuration request is started until it succeeds, fails or finds no
     * ad. While true, further requests are refused.
     */
    private boolean loading;

    /**
     * The worker thread starts immediately. The callbacks are built before the two tasks because
     * RequestFactory binds them into the tasks.
     */
    AdLoader2(ContextHolder cm, Handler mh, StatsReporter el) {
        contextProvider = cm;
        listener = el;
        mainHandler = mh;
        workerThread = new HandlerThread("PlayableAdsTransactionsThread");
        workerThread.start();
        transactionHandler = new MessageHandler(workerThread.getLooper(), this);
        successCallback = new SuccessCallback(this);
        errorCallback = new ErrorCallback(this);
        resultCallback = new ResultCallback(this);
        failureCallback = new FailureCallback(this);
        requestTask = RequestFactory.newStringRequest(successCallback, errorCallback);
        downloadTask = RequestFactory.newFileRequest(resultCallback, failureCallback);
    }

    /**
     * The placement is stored even when empty, but then no request is posted. The placement
     * becomes msg.obj, and requestAd uses it as the app key.
     */
    void setPlacement(String placement) {
        this.placement = placement;
        if (TextUtils.isEmpty(placement)) {
            return;
        }
        transactionHandler.obtainMessage(MessageHandler.MSG_SHOULD_REQUEST, placement).sendToTarget();
    }

    /**
     * Keeps the current configuration as previous, clears loading so the new request is not
     * refused, then requests again for the same placement. These field changes happen on the
     * caller's thread, while the request itself runs on the worker thread.
     */
    void loadNextAd() {
        Logger.d("广告位" + placement + "：开始预加载下一个广告...");
        moveCurrentToPrevious();
        loading = false;
        setPlacement(placement);
    }

    void destroy() {
        transactionHandler.obtainMessage(MessageHandler.MSG_DESTROY_LOADERS).sendToTarget();
    }

    private void moveCurrentToPrevious() {
        previousConfig = currentConfig;
        currentConfig = null;
        // Drops any pending expiry check so that the old timer cannot run against the next
        // configuration.
        transactionHandler.removeMessages(MessageHandler.MSG_RESOURCE_CHECK);
    }

    /**
     * Runs after an expiry. Unlike loadNextAd, it leaves previousConfig untouched.
     */
    private void reloadAd() {
        currentConfig = null;
        loading = false;
        setPlacement(placement);
    }

    /**
     * The loading flag rejects a second concurrent request. reportLoad and the log line run before
     * the currentConfig check, so a call made while a configuration is still held is reported but
     * sends nothing.
     */
    private void requestAd(Object appKey) {
        if (loading) {
            Logger.log("广告位" + placement + "：正在加载广告,无法再次发起请求", true);
            return;
        }
        listener.reportLoad();
        Logger.log("广告位" + placement + "：开始请求广告配置", true);
        if (currentConfig != null) {
            return;
        }
        if (requestTask == null) {
            return;

        }
        // Set before the context check so that notifyLoadFailed's resetState clears it again.
        loading = true;
        Context context = contextProvider.getContext();
        if (context == null) {
            notifyLoadFailed();
            return;
        }
        // The base address comes from the string resource server_base_url, followed by the path
        // and a query with the package name and SDK version. Every other value travels in params.
        String url = context.getString(ResourceLookup.getId(context, "string", "server_base_url"))
                + "video_ads" + "?__pkg=" + context.getPackageName()
                + "&__sdk_ver=" + 1004;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("__app_key", appKey.toString());
        params.put("__os", "android");
        params.put("__ver_code", DeviceInfo.getVersionCode(context));
        params.put("__system_version", Build.VERSION.RELEASE);
        params.put("__language", DeviceInfo.getLanguage(context));
        params.put("__sta_token", DeviceInfo.getStaToken(context));
        params.put("__model", DeviceInfo.getModel());
        params.put("__brand", DeviceInfo.getBrand());
        params.put("__w", DeviceInfo.getScreenWidth(context));
        params.put("__h", DeviceInfo.getScreenHeight(context));
        params.put("__install_fb", DeviceInfo.isFacebookInstalled(context) ? "1" : "0");
        String sdcardState = Environment.getExternalStorageState();
        // Becomes "1" only for exactly MEDIA_MOUNTED; a read-only or absent card gives "0".
        sdcardState = sdcardState.equals(Environment.MEDIA_MOUNTED)
                ? "1" : "0";
        params.put("__has_sd_card", sdcardState);
        params.put("__gaid", DeviceInfo.getGaid(context));
        params.put("__android_id", DeviceInfo.getAndroidId(context));
        params.put("__device_id", DeviceInfo.getDeviceId(context));
        params.put("__target_api", String.valueOf(Build.VERSION.SDK_INT));
        int orientation = context.getResources().getConfiguration().orientation;
        // Landscape maps to "l", and every other orientation, including undefined, maps to "p".
        params.put("__orientation", orientation == Configuration.ORIENTATION_LANDSCAPE ? "l"
                : "p");
        params.put("__net", NetworkType.getNetworkName(context));
        params.put("__device_type", isTablet(context) ? "tablet" : "phone");

        putBatteryParams(context, params);
        putAudioParams(context, params);

        requestTask.setUrl(url);
        requestTask.setParams(params);
        requestTask.send();
        // Counts requests in flight. Both the success and error callbacks decrement it, and
        // cleanExpiredCache deletes files only while it is zero.
        ResourceTracker.getInstance().incrementAdConfigRequestCount();
    }

    /**
     * 判断手机是否安装了指定的应用
     */
    private boolean isPackageInstalled(String packageName, Context context) {
        // Any Throwable from the lookup, typically a missing package, is treated as not installed.
        boolean hasInstalled = true;
        try {
            context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (Throwable e) {
            hasInstalled = false;
        }
        return hasInstalled;
    }

    /**
     * 资源名只能是资源目录下的单个名称
     */
    private static boolean isSingleNameComponent(String name) {
        // Accepts only a bare name. For example, "game01" passes, while ".", "..", "a/b" and
        // anything File would split fail, so the name cannot add path segments when joined to a
        // directory.
        return !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0
                && name.equals(new File(name).getName());
    }

    private boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout. Large and extra-large layouts both count as
        // tablets because their values are at least SCREENLAYOUT_SIZE_LARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void putAudioParams(Context c, HashMap<String, String> params) {
        AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // Sends the raw volume index of the music stream, not a percentage.
        params.put("volume", String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
        params.put("__sound_enabled", String.valueOf(audioManager.isMicrophoneMute()));
    }

    private void putBatteryParams(Context c, HashMap<String, String> params) {
        // Registering with a null receiver only returns the sticky ACTION_BATTERY_CHANGED intent
        // and leaves nothing registered.
        Intent batteryStatus = c.registerReceiver(null, new IntentFilter(Intent
                .ACTION_BATTERY_CHANGED));
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isUsbCharging = plugged == BatteryManager.BATTERY_PLUGGED_USB;
        boolean isAcCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        // USB maps to usbCharge and AC to acCharge. Any other value, including wireless or the
        // default -1, maps to idle.
        String state = isUsbCharging ? "usbCharge" : isAcCharging ? "acCharge" :
                "idle";
        params.put("__battery_state", state);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A fraction, not a percentage. For example, level 45 with scale 100 gives "0.45".
        float batteryPct = level / (float) scale;
        params.put("__battery_level", String.valueOf(batteryPct));
    }

    /**
     * Synchronized with checkResourceExpiry on this loader. A null response, or a configuration
     * already held, skips the loop body and ends in notifyLoadFailed. Otherwise the response is
     * decoded, parsed and taken over as currentConfig.
     */
    private synchronized void onConfigReceived(Object rawConfig) {
        do {
            if (rawConfig == null) {
                break;
            }
            if (currentConfig != null) {
                break;
            }
            try {
                String configString = AvidDecode.decodeTextForString(rawConfig.toString(), null);
                currentConfig = SceneConfigParser.parse(configString);
                if (currentConfig == null) {
                    notifyLoadFailed();
                    return;
                }
                /**
                 * 设置是否打印日志
                 */
                Logger.setLogEnabled(currentConfig.logLevel == 2);

                Screen info = currentConfig;
                Context context = contextProvider.getContext();
                if (context == null) {
                    notifyLoadFailed();
                    return;
                }
                do {
                    if (info == null) {
                        break;
                    }
                    if (info.items == null || info.items.size() <= 0) {
                        break;
                    }
                    Logger.log("广告位" + placement + "：广告配置请求成功....", true);
                    // Only the first item is used. The ad-level fields of the configuration are
                    // copied into it.
                    final AdInfo adInfo = info.items.get(0);
                    // An empty or path-like resource name counts as no ad. That path and the
                    // installed-app path below only reset state, so the main thread receives
                    // neither 257 nor 258.
                    if (TextUtils.isEmpty(adInfo.resourceName)
                            || !isSingleNameComponent(adInfo.resourceName)) {
                        Logger.log("广告位" + placement + "：暂无广告!", true);
                        resetState();
                        return;
                    }

                    // The reference is counted before the install check. cleanExpiredCache keeps
                    // any directory whose name still has references.
                    ResourceTracker.getInstance().addResourceReference(adInfo.resourceName);
                    adInfo.adType = info.id;
                    adInfo.aspectRatio = info.videoRadio;
                    adInfo.widthScale = info.screenRadioW;
                    adInfo.heightScale = info.screenRadioH;

                    // When the advertised package is already installed, the ad is skipped rather
                    // than downloaded.
                    boolean hasInstalled = isPackageInstalled(adInfo.packageName, context);
                    if (!hasInstalled) {
                        Logger.log("广告位" + placement + "：开始下载"
                                + adInfo.resourceName + "的资源...", true);
                        StatReporter.report(context, String.valueOf(info.productId), String
                                .valueOf(info.frameCount));
                        listener.reportLoadOk(info.videoUrl, String.valueOf(adInfo.adId),
                                adInfo.resourceName);

                        // This message leads to checkResourceCache, which reads currentConfig
                        // instead of msg.obj.
                        transactionHandler.obtainMessage(MessageHandler
                                .MSG_RESOURCE_DOWNLOADED, info).sendToTarget();
                    } else {
                        Logger.log("广告位" + placement + "：已安装该应用，不弹出相应广告!", true);
                        resetState();
                    }
                    return;
                } while (false);
                Logger.log("广告位" + placement + "：暂无广告!", true);
                resetState();
                return;
            } catch (Exception e) {
                notifyLoadFailed();
                return;
            }
        } while (false);
        notifyLoadFailed();
    }

    private void resetState() {
        loading = false;
        currentConfig = null;
    }

    /**
     * Expired directories are cleaned first. Then an unpacked directory that has no leftover temp
     * file is reused; otherwise the resource is downloaded into a "temp" subfolder of its
     * directory.
     */
    private void checkResourceCache() {
        cleanExpiredCache();
        if (currentConfig == null || currentConfig.items == null || currentConfig
                .items.size() <= 0) {
            notifyLoadFailed();
            return;
        }
        AdInfo adInfo = currentConfig.items.get(0);
        String resourceDir = ResourcePaths.getResourcePath(contextProvider.getContext(),
                adInfo.resourceName);
        String tempDir = resourceDir + File.separator + "temp";
        String tmpPath = tempDir + File.separator + adInfo.resourceName;
        File res = new File(resourceDir);
        File tmp = new File(tmpPath);
        // A temp file still present means an earlier download was never unpacked, so the directory
        // is not trusted.
        if (res.exists() && !tmp.exists()) {
            //缓存资源存在
            Logger.log("广告位" + placement + "：" + adInfo.resourceName + "的资源已经下载", true);
            onResourceReady(adInfo.resourceName);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", adInfo.resourceName);
        params.put("path", tempDir);
        params.put("ext", adInfo.resourceExt);
        // After destroy, downloadTask is null, and nothing is sent.
        if (downloadTask != null) {
            downloadTask.setUrl(adInfo.resourceUrl);
            downloadTask.setParams(params);
            downloadTask.send();
        }
    }

    /**
     * Deletes a top-level entry of the resources directory only when no configuration request is
     * in flight and the entry's name has no references. The in-flight test gives the same answer
     * for every entry in one pass.
     */
    private void cleanExpiredCache() {
        final String rootDir = ResourcePaths.getResourcesDir(contextProvider.getContext());
        if (TextUtils.isEmpty(rootDir)) {
            return;
        }
        File file = new File(rootDir);
        String[] names = file.list();
        if (names == null) {
            return;
        }
        if (names.length <= 0) {
            return;
        }
        for (String fileName : names) {
            String targetPath = rootDir + File.separator + fileName;
            if (ResourceTracker.getInstance().getAdConfigRequestCount() == 0
                    && ResourceTracker.getInstance().getResourceReferenceCount
                    (fileName) == 0) {
                Logger.d("广告位" + placement + "：删除失效广告" + fileName + "的资源...");
                FileUtils.delete(contextProvider.getContext(), targetPath);
            }
        }
    }

    /**
     * A non-null result must be a ResourceInfo carrying the path, name and expected size of the
     * downloaded file. A null result is a failure.
     */
    private void onResourceDownloaded(Object result) {
        do {
            if (result == null) {
                break;
            }
            ResourceInfo res = (ResourceInfo) result;
            String source = res.path;
            String target = ResourcePaths.getResourcePath(contextProvider.getContext(),
                    res.name);
            Logger.log("广告位" + placement + "：广告资源下载成功...", true);
            decryptAndUnzip(source, res.name, res.size, target);
            return;
        } while (false);
        notifyLoadFailed();
    }

    private void decryptAndUnzip(String source, String adName, String size, String
            targetDir) {
        File file = new File(source);
        do {
            if (!file.exists()) {
                break;
            }
            // The size string must equal the file length written in decimal. For example,
            // "1048576" matches a 1048576-byte file, but "1048576 " does not.
            if (!TextUtils.equals(String.valueOf(file.length()), size)) {
                break;
            }
            int result = -1;
            if (!FileUtils.isEncrypted(source)) {
                Logger.d("广告位" + placement + "：" +
                        adName + "为非加密文件,开始解压...");
                result = FileUtils.unzip(source, targetDir);
            } else {
                Logger.d("广告位" + placement + "：" +
                        adName + "为加密文件,开始解密...");
                // Decrypts into a "decrypt" file under the resource directory, unzips from there,
                // and deletes the decrypted copy right after.
                String decryptTarget = ResourcePaths.getResourcePath(contextProvider.getContext
                        (), adName) + File.separator
                        + "decrypt";
                FileUtils.decrypt(source, decryptTarget);
                Logger.d("广告位" + placement + "：" +
                        adName + "解密成功,开始解压...");
                result = FileUtils.unzip(decryptTarget, targetDir);
                FileUtils.delete(contextProvider.getContext(), decryptTarget);
            }
            // 删除下载的文件
            FileUtils.delete(contextProvider.getContext(), source);
            // Only a result of 3 from FileUtils.unzip is taken as success. Any other value removes
            // the partly unpacked directory and reports failure.
            if (result == 3) {
                Logger.log("广告位" + placement + "：" +
                        adName + "解压成功...", true);
                onResourceReady(adName);
                return;
            }
            //删除解压目录
            FileUtils.delete(contextProvider.getContext(), targetDir);
        } while (false);
        notifyLoadFailed();
    }

    /**
     * Stores the current elapsedRealtime under the resource name as the start time for expiry. It
     * then restarts the expiry check, removing any pending check first so that only one is queued.
     */
    private void onResourceReady(String resName) {
        Context context = contextProvider.getContext();
        if (context != null) {
            PrefsUtils.put(context, resName,
                    SystemClock.elapsedRealtime());
            transactionHandler.removeMessages(MessageHandler.MSG_RESOURCE_CHECK);
            transactionHandler.obtainMessage(MessageHandler.MSG_RESOURCE_CHECK).sendToTarget();
            if (currentConfig != null && currentConfig.items != null && currentConfig.items
                    .size() > 0) {
                Logger.log("广告位" + placement + "：广告准备成功!", true);
                // 通知主线程广告已就绪
                mainHandler.obtainMessage(257, currentConfig.items.get(0))
                        .sendToTarget();
                // Cleared only after the ready message is posted. currentConfig stays set, which
                // keeps requestAd from sending anything until loadNextAd or an expiry clears it.
                loading = false;
            } else {
                notifyLoadFailed();
            }
        } else {
            notifyLoadFailed();
        }
    }

    private void onRequestFailed() {
        notifyLoadFailed();
    }

    /**
     * The weak references are cleared first, so responses still in flight do nothing. Then the
     * tasks are reset and dropped, and finally the looper quits, so messages posted later are not
     * handled.
     */
    private void releaseResources() {
        transactionHandler.clearReference();
        if (successCallback != null) {
            successCallback.clearReference();
            successCallback = null;
        }
        if (errorCallback != null) {
            errorCallback.clearReference();
            errorCallback = null;
        }
        if (resultCallback != null) {
            resultCallback.clearReference();
            resultCallback = null;
        }
        if (failureCallback != null) {
            failureCallback.clearReference();
            failureCallback = null;
        }
        requestTask.reset();
        downloadTask.reset();
        requestTask = null;
        downloadTask = null;
        workerThread.quit();
    }

    private synchronized void checkResourceExpiry() {
        do {
            // With no configuration or no items, the method returns without rescheduling, which
            // ends the chain of checks.
            if (currentConfig == null) {
                break;
            }
            Screen info = currentConfig;
            if (info.items == null) {
                break;
            }
            if (info.items.size() == 0) {
                break;
            }
            String resName = info.items.get(0).resourceName;
            Context context = contextProvider.getContext();
            if (context == null) {
                break;
            }
            // Age is measured in elapsedRealtime, which counts from boot. For example, a start
            // time of 100000 ms and a current time of 160000 ms give 60 seconds, which is still
            // valid when expireSeconds is 60 and expired at 61. A missing entry reads as 0.
            long createStamp = (Long) PrefsUtils.get(context, resName, 0L);
            long nowStamp = SystemClock.elapsedRealtime();
            int intervals = (int) ((nowStamp - createStamp) / 1000L);
            if (intervals > info.items.get(0).expireSeconds) {
                Logger.d("广告位" + placement + "：" + resName + "资源已失效 ");
                String parentDirectory = ResourcePaths.getResourcePath(contextProvider
                        .getContext(), resName);
                // The expired directory is deleted unless the previous ad names the same resource.
                if (previousConfig == null || previousConfig.items == null || previousConfig
                        .items.size() <= 0) {
                    //没有上一个广告配置时直接删除资源
                    FileUtils.delete(contextProvider.getContext(), parentDirectory);
                } else {
                    if (!TextUtils.equals(resName, previousConfig.items.get(0).resourceName)) {
                        FileUtils.delete(contextProvider.getContext(), parentDirectory);
                    }
                }
                //资源过期，重新加载广告
                transactionHandler.obtainMessage(MessageHandler.MSG_RELOAD_AD).sendToTarget();
            } else {
                Message msg = transactionHandler.obtainMessage();
                msg.what = MessageHandler.MSG_RESOURCE_CHECK;
                // A resource that has not expired is checked again in 10 seconds. This repeats
                // until it expires or moveCurrentToPrevious removes the pending check.
                transactionHandler.sendMessageDelayed(msg, 10000L);
            }
            return;
        } while (false);
    }

    /**
     * State is reset before message 258 is posted, so a new request is accepted right away.
     */
    private void notifyLoadFailed() {
        resetState();
        Logger.log("广告位" + placement + "：广告准备失败!", true);
        // 通知主线程广告准备失败
        mainHandler.obtainMessage(258).sendToTarget();
    }

    /**
     * Handles errors from the configuration request.
     */
    private static final class ErrorCallback implements HttpClient.ErrorListener {

        private WeakReference<AdLoader2> ref;

        ErrorCallback(AdLoader2 al) {
            ref = new WeakReference<AdLoader2>(al);
        }

        @Override
        public void onError(NetworkException error) {
            // Decrements even when the loader has been collected, keeping the count balanced with
            // the increment in requestAd.
            ResourceTracker.getInstance().decrementAdConfigRequestCount();
            do {
                if (ref == null) {
                    break;
                }
                if (ref.get() == null) {
                    break;
                }
                // The failure is posted to the worker thread rather than handled here, so the
                // state changes stay on that thread. The exception message is then sent to
                // statistics.
                if (ref.get().transactionHandler != null) {
                    ref.get().transactionHandler.obtainMessage(MessageHandler
                            .MSG_REQUEST_FAILED).sendToTarget();
                }
                Logger.d("广告位" + ref.get().placement + "：网络异常--->"
                        + error.getMessage());

                ref.get().listener.reportException(error.getMessage());
            } while (false);
        }

        public void clearReference() {
            ref.clear();
        }
    }

    /**
     * Handles the configuration response. The result must be a String, and the count of requests
     * in flight is decremented before anything else.
     */
    private static final class SuccessCallback implements HttpClient.SuccessListener {
        private WeakReference<AdLoader2> ref;

        @Override
        public void onSuccess(Object result) {
            onDownloadSuccess((String) result);
        }

        SuccessCallback(AdLoader2 al) {
            ref = new WeakReference<AdLoader2>(al);
        }

        public void onDownloadSuccess(String result) {
            ResourceTracker.getInstance().decrementAdConfigRequestCount();
            do {
                if (ref == null) {
                    break;
                }
                if (ref.get() == null) {
                    break;
                }
                if (ref.get().transactionHandler == null) {
                    break;
                }
                ref.get().transactionHandler.obtainMessage(MessageHandler
                        .MSG_RECEIVED_CONFIG, result).sendToTarget();
            } while (false);
        }

        public void clearReference() {
            ref.clear();
        }
    }

    /**
     * Handles download errors. It calls notifyLoadFailed directly on the callback's thread instead
     * of posting through MessageHandler.
     */
    private static final class FailureCallback implements HttpClient.ErrorListener {
        private WeakReference<AdLoader2> ref;

        FailureCallback(AdLoader2 al) {
            ref = new WeakReference<AdLoader2>(al);
        }

        @Override
        public void onError(NetworkException error) {
            do {
                if (ref == null) {
                    break;
                }
                if (ref.get() == null) {
                    break;
                }
                ref.get().notifyLoadFailed();
            } while (false);
        }

        public void clearReference() {
            ref.clear();
        }
    }

    /**
     * Forwards a finished download to the worker thread as MSG_RESOURCE_FETCH_OK. The result must
     * be a ResourceInfo.
     */
    private static final class ResultCallback implements HttpClient.SuccessListener {
        private WeakReference<AdLoader2> ref;

        @Override
        public void onSuccess(Object result) {
            onResult((ResourceInfo) result);
        }

        ResultCallback(AdLoader2 al) {
            ref = new WeakReference<AdLoader2>(al);
        }

        public void onResult(ResourceInfo result) {
            do {
                if (ref == null) {
                    break;
                }
                if (ref.get() == null) {
                    break;
                }
                if (ref.get().transactionHandler == null) {
                    break;
                }
                ref.get().transactionHandler.obtainMessage(MessageHandler
                        .MSG_RESOURCE_FETCH_OK, result).sendToTarget();
            } while (false);
        }

        public void clearReference() {
            ref.clear();
        }
    }

    /**
     * Runs on the worker looper and holds the loader weakly, so queued messages do not keep it
     * alive. Once the loader is gone, messages are dropped.
     */
    private static final class MessageHandler extends Handler {

        static final int MSG_SHOULD_REQUEST = 0x30;
        static final int MSG_RESOURCE_DOWNLOADED = 0x31;
        static final int MSG_RECEIVED_CONFIG = 0x32;
        static final int MSG_REQUEST_FAILED = 0x33;
        static final int MSG_RESOURCE_FETCH_OK = 0x34;
        static final int MSG_DESTROY_LOADERS = 0x35;
        static final int MSG_RESOURCE_CHECK = 0x37;
        static final int MSG_RELOAD_AD = 0x38;
        private WeakReference<AdLoader2> ref;

        MessageHandler(Looper looper, AdLoader2 al) {
            super(looper);
            ref = new WeakReference<AdLoader2>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                do {
                    if (ref == null) {
                        break;
                    }
                    AdLoader2 loader = ref.get();
                    if (loader == null) {
                        break;
                    }
                    // Message codes not listed here are ignored.
                    switch (msg.what) {
                        case MSG_SHOULD_REQUEST:
                            loader.requestAd(msg.obj);
                            break;
                        case MSG_RECEIVED_CONFIG:
                            loader.onConfigReceived(msg.obj);
                            break;
                        case MSG_REQUEST_FAILED:
                            loader.onRequestFailed();
                            break;
                        case MSG_RESOURCE_DOWNLOADED:
                            loader.checkResourceCache();
                            break;
                        case MSG_RESOURCE_FETCH_OK:
                            loader.onResourceDownloaded(msg.obj);
                            break;
                        case MSG_DESTROY_LOADERS:
                            loader.releaseResources();
                            break;
                        case MSG_RESOURCE_CHECK:
                            loader.checkResourceExpiry();
                            break;
                        case MSG_RELOAD_AD:
                            loader.reloadAd();
                            break;
                    }
                } while (false);
            } catch (OutOfMemoryError e) {
                do {
                    if (ref == null) {
                        break;
                    }
                    if (ref.get() == null) {
                        break;
                    }
                    Logger.log("广告位" + ref.get().placement + "：系统内存不足,广告无法正常加载！", true);
                    ref.get().notifyLoadFailed();
                } while (false);
            }
        }

        public void clearReference() {
            ref.clear();
        }

    }

}
