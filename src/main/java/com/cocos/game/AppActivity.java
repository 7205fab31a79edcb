/*
 * Hosts the Cocos game and acts as the native end of a name-keyed script bridge. onCreate calls
 * setCocosFun, which maps each CocosFunction to a handler and registers one JsbBridge callback;
 * the callback looks up the handler, runs it under a catch-all, and most handlers reply through
 * JsbBridge.sendToScript. Handlers read device and environment state, start WeChat login, run the
 * update check, capture the game surface to the gallery and store ad data. The static instance set
 * in onCreate backs getContext, jumpToMiDuo and vibrator, so those need onCreate to have run
 * first. Lifecycle callbacks are forwarded to SDKWrapper.
 */
package com.cocos.game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.anythink.cocosjs.utils.JSPluginUtil;
import com.anythink.core.api.ATSDKUtils;
import com.anythink.debug.api.ATDebuggerUITest;
import com.cocos.game.util.AccessibilityUtil;
import com.cocos.game.util.AppVersionUtil;
import com.cocos.game.util.DeviceUtil;
import com.cocos.game.util.MyLocationListener;
import com.cocos.game.util.SignTool;
import com.cocos.game.util.UniversalTool;
import com.cocos.game.util.lahm.EmulatorCheckUtil;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import d0.d;
import d0.e_2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends CocosActivity {
    /**
     * Replaced in onCreate by the launching intent's "token" extra, which is null when the extra
     * is absent, so SEND_URL_AND_TOKEN can reply with null; onNewIntent does not re-read it.
     */
    private String token = "";
    /**
     * Passed unchanged to option.q in getLocation; nothing in this class assigns it, so it stays
     * 0.
     */
    private int _TIME = 0;
    public static final String TAG = "js for android";
    /**
     * Set in onCreate after the bridge handlers are registered; read by the static helpers through
     * getInstance.
     */
    private static AppActivity instance;
    // IWXAPI 是第三方app和微信通信的openapi接口
    public static IWXAPI wx_api;

    /**
     * Computed once in onCreate and reported as "isVirtualMachine" by checkRunningEnvironment; it
     * is not re-checked later.
     */
    private boolean isEmulator = false;
    /**
     * Written only by the DE_BUG handler (true exactly when the payload is "true"); nothing else
     * in this class reads it.
     */
    private boolean DE_BUG = false;
    /**
     * Links the requestPermissions call below to onRequestPermissionsResult; results with any
     * other code only reach super.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;

    /**
     * 检查权限状态并执行相应操作的方法
     */
    private void checkAndRequestLocationPermission() {
        // 检查定位权限是否已被授予
        boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        // Both permissions must already be granted; if only coarse is held, both are requested
        // again rather than proceeding.
        if (hasFineLocationPermission && hasCoarseLocationPermission) {
            // 权限已授予，执行定位相关操作
            d.e0(true);
            getLocation();
        } else {
            // 权限未授予，向用户请求权限
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    LOCATION_PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * 处理权限请求结果的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only grantResults[0] is checked, which is fine location because of the order in the
        // request array; the coarse result is ignored. An empty array, as when the request is
        // interrupted, is treated as a denial and shows the toast.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // 检查请求结果
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，执行定位相关操作
                d.e0(true);
                getLocation();
            } else {
                // 权限被拒绝，提示用户
                Toast.makeText(this, "定位权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps an exception from one bridge call from propagating into the JsbBridge callback: it is
     * printed to stderr with the function name and the call simply produces no reply. Only
     * Exception is caught, so an Error still propagates.
     */
    private void executeHandlerSafely(String function , String data , BiConsumer<String , String> handler) {
        try {
            handler.accept(function, data);
        } catch (Exception e) {
            System.err.println("js for androidError while handling function: " + function);
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON object keyed by package name with the app label as value, so each package
     * appears once. Any exception is logged and the method returns null, which
     * GET_ALL_APP_INSTALLED forwards to script as is.
     */
    private String getAllAppInstalled() {
        try {
            PackageManager pm = getPackageManager();

            // 获取已安装应用列表
            List<ApplicationInfo> apps = pm.getInstalledApplications(0);

            // 创建 JSON 对象
            JSONObject appsJson = new JSONObject();

            // 遍历应用列表并将其转换为 JSON 对象
            for (ApplicationInfo app : apps) {
                String appName = pm.getApplicationLabel(app).toString();
                String packageName = app.packageName;
                appsJson.put(packageName, appName); // 使用 put 方法将键值对放入 JSONObject 中
            }

            return appsJson.toString();
        } catch (Exception e) {
            // 处理异常
            e.printStackTrace();
            Log.e(TAG, "出错: " + e.getMessage());
        }
        return null;
    }

    /**
     * Depends on instance; before onCreate has assigned it, getInstance returns null and this
     * throws NullPointerException.
     */
    public static Context getContext() {
        return AppActivity.getInstance().getApplicationContext();
    }

    /**
     * Runs two unsynchronised steps: initialisation is queued on the GL thread, and a separate
     * thread waits a fixed 2500 ms and then reads the device token. The delay is the only ordering
     * between them, so a slow initialisation leads to a non-10000 token code that is only logged.
     * A successful token is sent under GET_UUID, the same function that triggered this call.
     */
    private void getIMEInfo(String appKey){
        JSPluginUtil.runOnGLThread(()-> {
            // 初始化 SecurityDevice，并注册回调 listener
            SecurityDevice.getInstance().initWithOptions(getContext(), appKey, null, code -> {
                // Each case only logs; codes not listed here are ignored with no log and no reply.
                switch (code) {
                    case 10000:
                        Log.d(TAG, code + " :设备风险采集成功");
                        break;
                    case 10001:
                        Log.d(TAG, code + " :SDK未信息采集");
                        break;
                    case 10002:
                        Log.d(TAG, code + " :SDK需要的Android基础权限未完全授权");
                        break;
                    case 10004:
                        Log.d(TAG, code + " :网络异常");
                        break;
                    case 10007:
                        Log.d(TAG, code + " :解析服务配置异常");
                        break;
                    case 10009:
                        Log.d(TAG, code + " :appkey为空");
                        break;
                    case 10011:
                        Log.d(TAG, code + " :密钥计算错误");
                        break;
                    case 10012:
                        Log.d(TAG, code + " :SDK版本和AppKey版本不匹配");
                        break;
                }
            });
        });

        //获取设备 token
        new Thread() {
            public void run() {
                try {
                    // 等待 2500 毫秒，这里使用 Thread.sleep 可能不是最佳实践
                    Thread.sleep(2500);
                    // 10000 is treated as success here, matching the code the init callback logs
                    // as a successful collection; any other code or a null token produces no reply
                    // to script.
                    SecurityToken token = SecurityDevice.getInstance().getDeviceToken();
                    if (token != null) {
                        if (10000 == token.code) {
                            Log.d(TAG, "token: " + token.token);
                            JsbBridge.sendToScript(CocosFunction.GET_UUID.getFunctionName(), token.token);
                        } else {
                            Log.e(TAG, "getDevicetoken error, code: " + token.code);
                        }
                    } else {
                        Log.e(TAG, "getDevicetoken is null.");
                    }
                } catch (InterruptedException e) {
                    // 最佳实践：记录异常并重新设置 interrupt 标志
                    Log.e(TAG, "等待过程中线程被中断", e);
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // code further up the thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }.start();
    }

    public static AppActivity getInstance(){
        return instance;
    }

    /**
     * Creates a d bound to this activity, registers a fresh MyLocationListener with c0, fills an
     * e_2 with the values below, hands it to g0 and then calls h0. Any exception is only printed,
     * and nothing is sent to script from this method.
     */
    private void getLocation(){
        MyLocationListener myListener = new MyLocationListener();
        try {
            d client = new d(this);

            // 设置客户端参数
            client.c0(myListener);
            e_2 option = new e_2();

            option.k(true);
            option.l(true);
            option.o(true);

            option.m(e_2.c_2.Hight_Accuracy); // 高精度模式
            option.i("bd09ll");
            option.j(e_2.b_2.ACCURACY_IN_FIRST_LOC);
            // Receives _TIME, which is 0 unless something changes the field.
            option.q(_TIME);
            option.p(true);
            option.r(300000);

            client.g0(option);

            client.h0();
        } catch (Exception e) {
            System.out.println("定位错误：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Static entry for callers without an activity reference; it needs instance to be set, and the
     * instance method it calls always ends the process.
     */
    public static void jumpToMiDuo() {
        AppActivity.getInstance().jumpToMiDuoActivity();
    }

    /**
     * Inserts a MediaStore row named from the current time in milliseconds (for example
     * "screenshot_123456.png") and writes the bitmap as PNG into it. Failures are only logged, so
     * the caller never learns the outcome.
     */
    private void saveBitmapToGallery(Context context, Bitmap bitmap) {
        // 创建 ContentValues 对象，用于保存图片信息
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH is a MediaStore column from API 29 (Q) on; older versions leave the image
        // in the default location for the collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }

        // 获取相册的 Content Uri
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            // try-with-resources closes the stream whether or not compress succeeds; an
            // IOException is logged and not rethrown.
            try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                // 将 Bitmap 转换为 PNG 格式并保存到相册
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                Log.d(TAG, "Bitmap saved to gallery: " + uri.toString());
            } catch (IOException e) {
                Log.e(TAG, "Error saving bitmap to gallery: " + e.getMessage());
            }
        } else {
            Log.e(TAG, "Failed to create MediaStore record");
        }
    }

    /**
     * The handler map is local and captured only by the callback lambda registered at the end, so
     * a new bridge function needs its own put before setCallback to be reachable.
     */
    private void setCocosFun() {
        // 使用 Map 来存储 CocosFunction 和处理逻辑
        Map<CocosFunction, BiConsumer<String, String>> functionMap = new HashMap<>();

        // A null payload makes equals throw, which executeHandlerSafely catches. The reply is
        // checkRunningEnvironment's JSON, for example
        // {"isVirtualMachine":false,"isDebugging":true} when ADB is on in a non-emulator.
        functionMap.put(CocosFunction.DE_BUG, (function, data) -> {
            System.out.println("js for android-是否调试模式--" + data);
            DE_BUG = data.equals("true");
            JsbBridge.sendToScript(function, checkRunningEnvironment());
        });
        // Replies with whatever the launching intent supplied in onCreate, possibly null.
        functionMap.put(CocosFunction.SEND_URL_AND_TOKEN, (function, data) -> {
            System.out.println("js for android获取登录信息");
            JsbBridge.sendToScript(function, token);
        });

        functionMap.put(CocosFunction.GET_DEVICE_INFORMATION, (function, data) -> {
            System.out.println("js for android获取设备信息");
            // This and several other handlers reply under the enum's getFunctionName() while
            // others echo the incoming function string; both styles appear in this map.
            JsbBridge.sendToScript(CocosFunction.GET_DEVICE_INFORMATION.getFunctionName(), DeviceUtil.getInstance(this).getDeviceInformation());
        });

        functionMap.put(CocosFunction.WX_LOGIN, (function, data) -> {
            Log.d(TAG, "调用微信登录");
            // Scope and state are fixed strings; the handler sends the request and replies nothing
            // to script itself.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wx_api.sendReq(req);
            Log.d(TAG, "跳转授权");
        });

        functionMap.put(CocosFunction.GET_WX_APPID, (function, data) -> {
            JSONObject appInfo = new JSONObject();
            try {
                // Builds {"appId":..., "appSecret":...} from string resources. A JSONException is
                // rethrown as RuntimeException, which executeHandlerSafely catches, so no reply is
                // sent in that case.
                appInfo.put("appId", getResources().getString(R.string.WEIXIN_APP_ID));
                appInfo.put("appSecret", getResources().getString(R.string.APP_SECRET));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            JsbBridge.sendToScript(CocosFunction.GET_WX_APPID.getFunctionName(), appInfo.toString());
        });

        functionMap.put(CocosFunction.GET_LOCATION_INFO, (function, data) -> {
            // A non-empty payload only starts the permission check, with no reply from this
            // handler; an empty payload replies null at once. A null payload throws on isEmpty and
            // is caught by executeHandlerSafely.
            if(!(data.isEmpty())) {
                checkAndRequestLocationPermission();
            }else{
                JsbBridge.sendToScript(CocosFunction.GET_LOCATION_INFO.getFunctionName(), null);
            }
        });

        functionMap.put(CocosFunction.INIT_LOCATION, (function, data) -> {
            if(!(data.isEmpty())){
                // An empty payload is ignored and nothing is replied either way.
                d.f0(data);
            }
        });


        functionMap.put(CocosFunction.GET_PACKAGE_NAME, (function, data) -> {
            System.out.println("js for androidjs获取包名");
            JsbBridge.sendToScript(function, getApplicationContext().getPackageName());
        });

        functionMap.put(CocosFunction.GET_CLIPBOARD_CONTENT, (function, data) -> {
            System.out.println("js for android获取剪切版内容");
            JsbBridge.sendToScript(function, UniversalTool.getClipboardContent(this));
        });

        functionMap.put(CocosFunction.CHECK_UPDATE_APP, (function, data) -> {
            System.out.println("js for androidJS 更新检查" + data);
            // The message returned by checkForUpdate is discarded; script gets no reply from this
            // handler.
            checkForUpdate(data);
        });

        functionMap.put(CocosFunction.CHECK_APP_INSTALLED, (function, data) -> {
            // Replies with the JSON of banned apps found or null; the method may also put up an
            // exit-only dialog.
            JsbBridge.sendToScript(function, hasIllegalApp(this, data));
        });

        functionMap.put(CocosFunction.IS_USB_DEBUG_ENABLED, (function, data) -> {
            // The replies for this and the next few checks are the strings "true" or "false", not
            // JSON booleans.
            JsbBridge.sendToScript(function, isDebuggable(this));
        });

        functionMap.put(CocosFunction.IS_DEVICE_ROOTED, (function, data) -> {
            // Converts the boolean from b3.a_2.e() into "true" or "false".
            JsbBridge.sendToScript(CocosFunction.IS_DEVICE_ROOTED.getFunctionName(), b3.a_2.e() ? "true" : "false");
        });

        functionMap.put(CocosFunction.IS_DEVELOPMENT_SETTING_ENABLED, (function, data) -> {
            JsbBridge.sendToScript(CocosFunction.IS_DEVELOPMENT_SETTING_ENABLED.getFunctionName(), isOpenDevelopmentSetting());
        });

        functionMap.put(CocosFunction.GET_SHA1, (function, data) -> {
            String sha1 = SignTool.sha1(this, "SHA1");
            JsbBridge.sendToScript(CocosFunction.GET_SHA1.getFunctionName(), sha1);
        });

        functionMap.put(CocosFunction.IS_ACCESSIBILITY_ENABLED, (function, data) -> {
            boolean isAccessibilityEnabled = AccessibilityUtil.isAccessibilityEnabled(this);
            JsbBridge.sendToScript(CocosFunction.IS_ACCESSIBILITY_ENABLED.getFunctionName(), isAccessibilityEnabled ? "true" : "false");
        });

        functionMap.put(CocosFunction.GET_USD_CHANGE_TO_RMB_RATE, (function, data) -> {
            // The rate is converted with String.valueOf before sending.
            JsbBridge.sendToScript(CocosFunction.GET_USD_CHANGE_TO_RMB_RATE.getFunctionName(), String.valueOf(ATSDKUtils.getUsdChangeToRmbRate()));
        });

        functionMap.put(CocosFunction.GET_AGENT_CODE, (function, data) -> {
            // Replies with the value UniversalTool returns for the "AGENT_CODE" key.
            JsbBridge.sendToScript(CocosFunction.GET_AGENT_CODE.getFunctionName(), UniversalTool.getMetaDataInApp("AGENT_CODE"));
        });

        functionMap.put(CocosFunction.GET_AD_DATA, (function, data) -> {
            // Stores the payload through saveAdverData and sends no reply.
            saveAdverData(getApplicationContext(), data);
        });

        // A null payload makes Uri.parse throw, and an intent no app can handle throws
        // ActivityNotFoundException from startActivity; both are caught and logged by
        // executeHandlerSafely.
        functionMap.put(CocosFunction.OPEN_URL, (function, data) -> {
            Log.d(TAG, "打开外部链接");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data));
            startActivity(intent);
        });

        functionMap.put(CocosFunction.SHOW_DEBUG_UI, (function, data) -> {
            ATDebuggerUITest.showDebuggerUI(getContext(), data);
        });

        functionMap.put(CocosFunction.GET_APP_VERSION, (function, data) -> {
            System.out.println("js for androidjs获取版本");
            JsbBridge.sendToScript(CocosFunction.GET_APP_VERSION.getFunctionName(), AppVersionUtil.getAppVersionName(getApplicationContext()));
        });

        // 保存照片
        functionMap.put(CocosFunction.SAVE_PICTURE, (function, data) -> {
            // Capture and saving finish asynchronously and only log their outcome; script gets no
            // reply.
            captureScreen(this, getSurfaceView());
        });

        functionMap.put(CocosFunction.COPY_TO_CLIPBOARD, (function, data) -> {
            // Null or empty payloads are skipped silently.
            if (data != null && !data.isEmpty()) {
                UniversalTool.copyToClipboard(getApplicationContext(), data);
            }
        });

        functionMap.put(CocosFunction.GET_ALL_APP_INSTALLED, (function, data) -> {
            JsbBridge.sendToScript(function, getAllAppInstalled());
        });

        functionMap.put(CocosFunction.GET_UUID, (function, data) -> {
            if (data != null && !data.isEmpty()) {
                // The payload is used as the app key for getIMEInfo; its reply arrives later from
                // that method's background thread.
                getIMEInfo(data);
            }
        });

        // 设置 JsbBridge 回调
        JsbBridge.setCallback((function, data) -> {
            // A name that fromString does not resolve is logged as unknown; one that resolves but
            // has no map entry is logged as unhandled. The outer catch covers exceptions from
            // fromString itself.
            try {
                CocosFunction cocosFunction = CocosFunction.fromString(function);
                if (cocosFunction != null) {
                    // 获取对应的处理逻辑并执行
                    BiConsumer<String, String> handler = functionMap.get(cocosFunction);
                    if (handler != null) {
                        executeHandlerSafely(function, data, handler);
                    } else {
                        System.out.println("js for androidUnhandled function: " + function);
                    }
                } else {
                    System.out.println("js for androidUnknown function: " + function);
                }
            } catch (Exception e) {
                System.err.println("js for androidError processing callback for function: " + function);
                e.printStackTrace();
            }
        });
    }

    /**
     * 弹出更新提示框
     *
     * @param apk_version_name 新版本名称
     * @param info             更新内容
     * @param download_url     下载链接
     */
    private void showUpdateDialog(String apk_version_name, String info, String download_url) {
        // 构建对话框
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("发现新版本: " + apk_version_name) // 标题显示新版本名称
                .setMessage(info) // 显示更新内容
                .setPositiveButton("立即更新", (mydialog, which) -> {
                            // 更新到新版本，跳转到下载地址
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(download_url));
                            // The view intent is started before finish and System.exit(0), so the
                            // download link is dispatched before the process ends. Both buttons
                            // end the process, and the dialog cannot be cancelled, so the user has
                            // no path back into the game.
                            startActivity(intent);
                            // 关闭当前应用
                            finish();
                            System.exit(0);
                        })
                .setNegativeButton("退出", (mydialog, which) -> {
                            // 退出应用
                            finish();
                            System.exit(0);
                        }).create();
        // 设置对话框为不可取消，点击对话框内容和外部均无法取消
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 手机震动
     */
    public static void vibrator() {
        // Static and built on getContext, so it needs instance to be set. The vibration lasts 50
        // ms: VibrationEffect.createOneShot on API 26 and later, the plain duration overload
        // before that. Devices without a vibrator are skipped.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // 检查设备是否有震动功能
        if (vibrator != null && vibrator.hasVibrator()) {
            // 创建震动效果并启动震动（震动50毫秒）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 创建单次震动效果
                VibrationEffect effect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(effect);
            } else {
                // 单次震动持续50毫秒
                vibrator.vibrate(50);
            }
        }
    }

    /**
     * 微信SDK的初始化
     */
    private void weixin_Init() {
        // 获取当前应用的XML文件中保存的微信APPID
        String WEIXIN_APP_ID = getResources().getString(R.string.WEIXIN_APP_ID);
        // 生成微信api对象
        wx_api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
        // 将当前微信SDK注册到微信中
        wx_api.registerApp(WEIXIN_APP_ID);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void captureScreen(Activity activity, SurfaceView surfaceView) {
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so an
        // unlaid-out surface returns early with a log.
        if (surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) {
            Log.e(TAG, "SurfaceView dimensions are invalid");
            return;
        }

        // The bitmap is sized from the surface dimensions at the time the posted task runs; for
        // 1080x2340 with ARGB_8888 (4 bytes per pixel) that is 1080*2340*4 = 10,108,800 bytes.
        surfaceView.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            // The result callback runs on the main looper, so saveBitmapToGallery, including PNG
            // compression, executes on the main thread. Any result other than SUCCESS is only
            // logged.
            PixelCopy.request(surfaceView, bitmap, result -> {
                if (result == PixelCopy.SUCCESS) {
                    saveBitmapToGallery(activity, bitmap);
                } else {
                    Log.e(TAG, "PixelCopy failed with code: " + result);
                }
            }, new Handler(Looper.getMainLooper()));
        });
    }

    /**
     * 检查更新
     * @param updateInfo 更新信息
     */
    public String checkForUpdate(String updateInfo) {
        // Expects string fields apkVersionCode (parsed as int), apkVersionName, download_link and
        // info. A missing field or a non-numeric code throws, is caught below and yields the
        // failure message. Example: apkVersionCode "12" with an installed code of 10 shows the
        // dialog; with 12 installed it logs that the app is up to date.
        try {
            JSONObject jsonObject = new JSONObject(updateInfo);
            int apk_version_code = Integer.parseInt(jsonObject.getString("apkVersionCode"));
            String apk_version_name = jsonObject.getString("apkVersionName");
            String download_url = jsonObject.getString("download_link");
            String info = jsonObject.getString("info");

            // 获取APP当前版本号
            int app_version_code = AppVersionUtil.getAppVersionCode(this);
            String app_version_name = AppVersionUtil.getAppVersionName(this);

            String message = "";
            // 判断json中版本号和APP当前版本的大小
            if (apk_version_name != null && (apk_version_code > app_version_code)) {
                message = "需要更新到新版本: " + apk_version_name;
                Log.i(TAG, message);
                // The dialog is posted to the UI thread so this method can be called from whatever
                // thread delivers bridge calls.
                runOnUiThread(() -> showUpdateDialog(apk_version_name, info, download_url));
            } else {
                message = "当前已是最新版本";
                Log.i(TAG, message + ": " + app_version_name);
            }

            return message;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "解析更新信息失败: " + e.getMessage());
        }

        // 解析失败时返回默认消息
        return "解析更新信息失败";
    }

    /**
     * Combines isEmulator, fixed at onCreate, with a fresh ADB read on every call; the fallback
     * literal reports both as false.
     */
    public String checkRunningEnvironment() {
        JSONObject envInfo = new JSONObject();
        try {
            envInfo.put("isVirtualMachine", isEmulator);
            envInfo.put("isDebugging", "true".equals(isDebuggable(this)));
        } catch (JSONException e) {
            Log.e(TAG, "生成JSON失败", e); // 记录错误信息
            return "{\"isVirtualMachine\":false,\"isDebugging\":false}";
        }

        String environmentString = envInfo.toString();
        Log.d(TAG, environmentString); // 输出结果
        return environmentString;
    }

    /**
     * Input is a JSON array of objects whose "info" field holds a package name, e.g.
     * [{"info":"com.example.a"},{"info":"com.example.b"}]. Matching is exact package-name equality
     * via List.contains. If only com.example.b is installed, this returns
     * {"com.example.b":"<label>"} and queues the exit dialog. Returns null when nothing matches,
     * the input is malformed, or any other exception occurs.
     */
    public String hasIllegalApp(Context context, String jsonString) {
        try {
            // 解析 JSON 字符串
            JSONArray jsonArray = new JSONArray(jsonString);
            List<String> bannedApps = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object, or lacks "info", throws, rejecting the whole
                // list so the method returns null.
                bannedApps.add(jsonArray.getJSONObject(i).getString("info"));
            }

            // 获取 PackageManager 以解析包信息
            PackageManager pm = context.getPackageManager();

            // 获取设备上所有安装的应用
            List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);
            JSONObject foundApps = new JSONObject();
            // 遍历设备上的所有安装应用
            for (ApplicationInfo appInfo : installedApplications) {
                // 如果发现被禁止的应用，记录其包名和名称
                if (bannedApps.contains(appInfo.packageName)) {
                    String appName = pm.getApplicationLabel(appInfo).toString();
                    System.out.println("违规 app：" + appName);
                    foundApps.put(appInfo.packageName, appName); // 使用 put 方法将键值对放入 JSONObject 中
                }
            }

            // The dialog is queued on the UI thread while the found list is returned at once; its
            // only button ends the process.
            if(foundApps.length() > 0){
                // 弹出警告，只能退出应用
                runOnUiThread(() -> {
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("警告") .setMessage("存在违规app，无法正常游戏") .setNegativeButton("退出",
                            (dialog1, which) -> {
                                // 退出应用
                                finish();
                                System.exit(0);
                            }).create();
                    // 设置对话框为不可取消，点击对话框内容和外部均无法取消
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                });
                return foundApps.toString();
            }else{
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "解析 JSON 字符串失败: " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "检测违规应用时出错: " + e.getMessage());
        }
        return null;
    }



    /**
     * Reads ADB_ENABLED with a default of 0 when the setting is absent, so anything non-zero
     * reports "true". A string is returned because the value goes straight to sendToScript.
     */
    public String isDebuggable(Context context) {
        // 获取是否开启 USB 调试模式
        int adbEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        if (adbEnabled != 0) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * Same pattern as isDebuggable, for the developer-options setting.
     */
    public String isOpenDevelopmentSetting()
    {
        if (Settings.Secure.getInt(this.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * Whatever happens in the try, including a successful launch, a missing package or any
     * exception, the finish and System.exit(0) after it always run, so callers never return to the
     * game. A package that is not installed surfaces as NameNotFoundException.
     */
    public void jumpToMiDuoActivity() {
        try {
            // 明确指定目标应用的包名
            String targetPackage = "com.mengdian.miduo";
            // 尝试获取目标应用信息，检查是否已安装
            PackageInfo packageInfo = getPackageManager().getPackageInfo(targetPackage, 0);
            if (packageInfo != null) {
                // 获取启动 Intent
                Intent intent = getPackageManager().getLaunchIntentForPackage(targetPackage);
                if (intent != null) {
                    // 将已存在的目标界面移到前台
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // 启动目标应用
                    startActivity(intent);
                } else {
                    Log.e(TAG, "无法获取目标应用的启动 Intent");
                }
            } else {
                Log.e(TAG, "目标应用未安装");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "目标应用未安装：" + e.getMessage());
        } catch (SecurityException e) {
            Log.e(TAG, "权限不足：" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "跳转异常：" + e.getMessage());
        }
        // 关闭当前应用
        finish();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Some overrides call SDKWrapper before super and others after; keep each order as written
     * when editing them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Handlers are registered before instance, token and wx_api are set; they only read those
        // when a bridge call arrives.
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);
        // The detection result is stored once as a boolean; the callback only logs the property
        // string it receives.
        isEmulator = EmulatorCheckUtil.getSingleInstance().readSysProperty(this, system -> {
            Log.d("EmulatorCheckUtil:", system);
        });
        setCocosFun();
        instance = this;
        token = getIntent().getStringExtra("token");
        weixin_Init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.shared().onDestroy();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; the token field keeps its
        // onCreate value.
        setIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    /**
     * Gson.toJson on a String stores a quoted, escaped JSON string literal, so abc becomes
     * "\"abc\"" and a null payload becomes "null"; readers must decode it with Gson. apply()
     * writes asynchronously and nothing is reported back to script.
     */
    public void saveAdverData(Context context, String dataBase64) {
        System.out.println("js for androidsetadverData == "+dataBase64);
        // 获取SharedPreferences对象
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        // 获取SharedPreferences的编辑器对象
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // 使用Gson将字符串转换为JSON字符串
        String json = new Gson().toJson(dataBase64);

        // 保存数据
        editor.putString("adverData", json);
        editor.apply();
    }
}
