/*
 * Runs the TV home screen. onCreate sends a version check and a plugin-library query through
 * tvpHttp, starts TVPMainService, listens for battery broadcasts to spot phones, starts the
 * presenter and checks for an activity video to play. Presenter results reach setNetworkInfo,
 * which posts to the handler so the labels refresh on the main thread. HTTP replies come back
 * through onTVPHttpResponse. The plugin reply fills soFile and starts a download whose result
 * onFinished checks by MD5, then renames and records it or retries. soPath, soFile, task and the
 * copied version, URL and MD5 fields are shared along that path, so initPath and the reply must
 * come before the download.
 */
package com.torberel.tvpplayer.app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.pushdemo.MainActivity;
import com.obbetia.shell.ShellCommand;
import com.obbetia.plugin.parser.jni.SoFileBean;
import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.app.base.BaseActivity;
import com.torberel.tvpplayer.app.base.service.DownloadApk;
import com.torberel.tvpplayer.app.home.bean.NetInfoBean;
import com.torberel.tvpplayer.app.home.presenter.HomePresenter;
import com.torberel.tvpplayer.app.home.presenter.IHomePresenter;
import com.torberel.tvpplayer.app.home.view.DotLoadingView;
import com.torberel.tvpplayer.app.home.view.IHomeView;
import com.torberel.tvpplayer.app.player.TVPPlayerActivity;
import com.torberel.tvpplayer.app.service.CmdDef;
import com.torberel.tvpplayer.app.service.TVPMainService;
import com.torberel.tvpplayer.common.DownloadListener.MD5Util;
import com.torberel.tvpplayer.common.DownloadListener.PreferencesUtil;
import com.torberel.tvpplayer.common.DownloadListener.SkyDownloadListener;
import com.torberel.tvpplayer.common.DownloadListener.SkyHttpDownloader;
import com.obbetia.base.util.cmd.CommandRunner;
import com.torberel.tvpplayer.common.device.TVPDevice;
import com.torberel.tvpplayer.thirdparty.bmob.BmobCenter;
import com.torberel.tvpplayer.thirdparty.bmob.bean.ActivityInfo;
import com.torberel.tvpplayer.thirdparty.eventbus.EBHelper;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEMessageEvent;
import com.torberel.tvpplayer.thirdparty.volley.TVPHttp;
import com.torberel.tvpplayer.thirdparty.volley.TVPUrls;
import com.torberel.tvpplayer.thirdparty.volley.base.TVPHttpParams;
import com.torberel.tvpplayer.thirdparty.volley.base.TVPHttpResponseHandler;
import com.torberel.tvpplayer.util.LogUtil;
import com.torberel.tvpplayer.util.ScreenShot;
import com.torberel.tvpplayer.util.UtilClass;

import callback.ListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HomePageActivity extends BaseActivity implements IHomeView, SkyDownloadListener
        , DEMessageEvent.DEMessageListener, TVPHttpResponseHandler {
    private Context mContext = this;
    private IHomePresenter mHomePresenter;
    private TVPHttp tvpHttp;

    /**
     * The handler's only message code; setNetworkInfo sends it.
     */
    private static final int NET_INFO_REFRESH = 1;//网络信息更新
    TextView mDeviceName;
    TextView mNetNameTv;
    TextView mIPTv;
    ImageView mQRIv;
    DotLoadingView dotLoadingView;
    LinearLayout loadingLl;
    ImageView ipIv;
    RelativeLayout ipRlyt;
    ImageView wifiIv;
    RelativeLayout wifiRlyt;
    RelativeLayout qrRlyt;

    private NetInfoBean mNetInfoBean;

    /**
     * Request code for the camera capture started from the QR image click; onActivityResult
     * matches on it.
     */
    private final static int CAMERA_WITH_DATA = 3023;
    private final static int PHOTO_PICKED_WITH_DATA = 3021;

    /**
     * Battery broadcasts arrive repeatedly, so this flag keeps the phone toast to once per
     * activity instance.
     */
    boolean hasPopupPhoneTips = false;

    /**
     * A no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so setNetworkInfo can post from any thread and the views are still touched on the
     * main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NET_INFO_REFRESH:
                    hideLoadingView();
                    // Reads the bean that setNetworkInfo stored just before sending, so the latest
                    // bean is shown.
                    mDeviceName.setText(mNetInfoBean.getDeviceName());
                    mNetNameTv.setText(mNetInfoBean.getName());
                    mIPTv.setText(mNetInfoBean.getIp());
                    ipRlyt.setVisibility(View.VISIBLE);
                    wifiRlyt.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void hideLoadingView() {
        // The visibility check makes repeated calls harmless and stops the dot animation only once
        // per showing.
        if (loadingLl.getVisibility() == View.VISIBLE) {
            loadingLl.setVisibility(View.GONE);
            dotLoadingView.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("HomePageActivity onCreate");
        setContentView(R.layout.home_page_layout);
        mHomePresenter = new HomePresenter(this);

        // Created before updateVersionCheck and initSofile, which both send through it.
        tvpHttp = TVPHttp.create(this);
        initView();
        updateVersionCheck();
        startService();
        registerBroadcast();

        mHomePresenter.create();

        checkActivityVideo();

        initSofile();

        mQRIv.setOnClickListener(new View.OnClickListener() {
            // Tapping the QR image starts a camera capture; the picture is saved in
            // onActivityResult.
            @Override
            public void onClick(View view) {
                Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(getImageByCamera, CAMERA_WITH_DATA);
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // The device counts as a phone only if every check passes: nonzero level, known status,
        // non-empty technology, a phone type and a known SIM state. A box reporting level 0 falls
        // into the non-phone branch.
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                int phoneType = tm.getPhoneType();
                tm.getNetworkType();
                int simState = tm.getSimState();

                if (level == 0 || status == BatteryManager.BATTERY_STATUS_UNKNOWN || TextUtils.isEmpty(technology) || phoneType == TelephonyManager.PHONE_TYPE_NONE ||
                        simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                    //非移动设备
                } else {
                    //移动设备
                    if (!hasPopupPhoneTips) {
                        Toast.makeText(mContext, "电视派TV版需要安装到电视上使用哦！", Toast.LENGTH_LONG).show();
                        hasPopupPhoneTips = true;
                    }

                }
            }
        }
    };

    private void registerBroadcast() {
        // Battery-changed is a sticky broadcast, so the receiver also gets the current state right
        // after registering; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBroadcastReceiver, filter);
    }

    private void startService() {
        Intent intent = new Intent(this, TVPMainService.class);
        // Setting the package keeps the service intent inside this app.
        intent.setPackage(getPackageName());
        startService(intent);
    }

    private void updateVersionCheck() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("_r","appstore/AppStore/showDetailByCondition"));
        params.add(new BasicNameValuePair("_s","YOUR_APP_STORE_SECRET"));
        params.add(new BasicNameValuePair("packageName",getPackageName()));
        TVPHttpParams tvpHttpParams = new TVPHttpParams(params);
        // The reply is handled in the VERSION_UPDATE branch of onTVPHttpResponse.
        tvpHttp.get(TVPUrls.VERSION_UPDATE,tvpHttpParams);
    }

    private void initView() {
        mDeviceName = (TextView) findViewById(R.id.device_name_tv);
        mNetNameTv = (TextView) findViewById(R.id.net_name_tv);
        mIPTv = (TextView) findViewById(R.id.ip_tv);
        mQRIv = (ImageView) findViewById(R.id.qr_iv);
        dotLoadingView = (DotLoadingView) findViewById(R.id.dot_loading_view);
        loadingLl = (LinearLayout) findViewById(R.id.loading_ll);
        ipIv = (ImageView) findViewById(R.id.ip_iv);
        ipRlyt = (RelativeLayout) findViewById(R.id.ip_rlyt);
        wifiIv = (ImageView) findViewById(R.id.net_name_iv);
        wifiRlyt = (RelativeLayout) findViewById(R.id.wifi_rlyt);
        qrRlyt = (RelativeLayout) findViewById(R.id.qr_rlyt);

        // Keeps the screen from sleeping while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initSofile() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("_c", "SkyCoocaa"));
        params.add(new BasicNameValuePair("_t", "00:00:5e:00:53:00"));
        params.add(new BasicNameValuePair("_v", "19"));
        params.add(new BasicNameValuePair("_s", "YOUR_SOFILE_SECRET"));
        params.add(new BasicNameValuePair("ctype", "sofile"));
        params.add(new BasicNameValuePair("vercode", "0"));

        TVPHttpParams tvpHttpParams = new TVPHttpParams(params);
        // initPath runs before the request so soPath is set before any reply can start a download.
        initPath();
        tvpHttp.post(TVPUrls.APP_STORE, tvpHttpParams);
    }

    /**
     * The download goes to pluginNameTemp and is moved to pluginName only after its MD5 matches.
     */
    private static final String pluginName = "libvideoparse";
    private static final String pluginNameTemp = "libvideoparsetemp";
    private static final String tag = "plugin";

    private static MainActivity instance;
    private SkyHttpDownloader task;
    /**
     * Set by initPath to the app's files directory plus "/lib/", and used for download and rename.
     */
    private static String soPath = "";

    private void initPath() {
        soPath = mContext.getFilesDir() + "/lib/";
        // mkdir creates only this one level; the recursive chmod to 755 runs only when the folder
        // is first created.
        if (!new File(soPath).exists()) {
            new File(soPath).mkdir();
            LogUtil.d(tag, "LINUX_CMD_CHMOD---------");
            CommandRunner.run(CommandRunner.LinuxCommand.LINUX_CMD_CHMOD, " -R 755 " + soPath);
        }
    }

    private void checkActivityVideo() {
        BmobCenter.getInstance(this).getActivityInfoUrl(new ListCallback<ActivityInfo>() {
            @Override
            public void onSuccess(List<ActivityInfo> list) {
                // Only the first entry is used, and the player opens only if it is enabled and has
                // a non-empty url; errors are ignored.
                if (list.size() > 0) {
                    ActivityInfo info = list.get(0);
                    if (info.isEnable() && !TextUtils.isEmpty(info.getUrl())) {
                        Intent intent = new Intent(mContext, TVPPlayerActivity.class);
                        intent.putExtra("url", info.getUrl());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EBHelper.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomePresenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomePresenter.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EBHelper.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        mHomePresenter.destory();
        if (tvpHttp != null) {
            tvpHttp.destroy();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void loadNetwork() {
        showLoadingView();
        ipRlyt.setVisibility(View.GONE);
        wifiRlyt.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        if (loadingLl.getVisibility() == View.GONE) {
            loadingLl.setVisibility(View.VISIBLE);
            dotLoadingView.start();
        }
    }

    @Override
    public void loadQRCode() {

    }

    @Override
    public void loadBG() {

    }

    @Override
    public void loadTVPIcon() {

    }

    @Override
    public void setNetworkInfo(NetInfoBean bean) {
        mNetInfoBean = bean;
        handler.sendEmptyMessage(NET_INFO_REFRESH);
        // The IP is also stored on the shared TVPDevice, outside the handler, so it updates at
        // once.
        TVPDevice.getInstance(mContext).setIp(mNetInfoBean.getIp());
    }

    @Override
    public void setQRCode(Bitmap bitmap) {

    }

    @Override
    public void setBG(Bitmap bitmap) {

    }

    @Override
    public void setTVPIcon(Bitmap bitmap) {

    }

    @Override
    public void setTVPVersion(String version) {

    }

    private void sendMessage(int what, String key, String value) {
        // Puts a single key/value string in the message's data Bundle before sending it to the
        // handler.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString(key, value);
        msg.setData(data);
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void onTVPHttpResponse(TVPUrls urls, String result, Object extra) {
        // Routes replies by request. APP_STORE expects a "data" object with all six fields; a
        // missing field throws and returns before any download. VERSION_UPDATE compares the
        // server's product_version_code with the installed code.
        if (TVPUrls.APP_STORE.equals(urls)) {
            LogUtil.i("MM","TVPUrls:"+urls+"Result:"+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.getJSONObject("data");
                soFile = new SoFileBean();
                soFile.soFileId = data.getInt("soFileId");
                soFile.fileVersion = data.getString("fileVersion");
                soFile.MD5 = data.getString("MD5");
                soFile.fileUrl = data.getString("fileUrl");
                soFile.fileSize = data.getInt("fileSize");
                soFile.remark = data.getString("remark");
                LogUtil.i("MM",soFile.fileVersion+soFile.fileUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            downloadSOFile();
        }else if(TVPUrls.VERSION_UPDATE.equals(urls)){

            try {//公司接口返回，如果版本号大于当前版本更新，否则不用更新
                JSONObject jsonObject = new JSONObject(result);
                ShellCommand update = new ShellCommand();
                // ShellCommand serves as a pair holder: value holds the version code, key holds
                // the download URL.
                update.value = jsonObject.getString("product_version_code");
                update.key = jsonObject.getString("download_url");
                int newVersionCode = Integer.parseInt(update.value);
                int oldVersionCode = UtilClass.getVerCode(this);
                // With server code 12 and installed 11, DownloadApk starts with the URL; at 11 or
                // lower nothing happens.
                if(newVersionCode>oldVersionCode){
                    Intent updateIntent = new Intent(this, DownloadApk.class);
                    updateIntent.putExtra("url", update.key);
                    startService(updateIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onTVPHttpError(TVPUrls urls, String errMsg, String errorCauseCode) {

    }

    /**
     * Set by the APP_STORE reply; read by the download thread and by onFinished.
     */
    SoFileBean soFile;

    private void downloadSOFile() {
        // The downloader gets this activity, which implements SkyDownloadListener, so onFinished
        // is the callback that reacts to the finished download.
        task = new SkyHttpDownloader(HomePageActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copies soFile into fields so onFinished and retries reuse the same version, URL
                // and MD5.
                newVersion = soFile.fileVersion;// 插件版本
                downloadUrl = soFile.fileUrl;// 插件下载地址
                MD5 = soFile.MD5;// 插件MD5
                size = soFile.fileSize;// 插件大小

                LogUtil.d(tag, "checkPluginLib---version:" + newVersion + " url:" + downloadUrl + " md5:" + MD5 + " size:" + size);
                LogUtil.d(tag, "checkPluginLib---version:" + newVersion + " url:" + downloadUrl + " md5:" + MD5 + " size:" + size);

                startDownload(newVersion, downloadUrl);
            }
        }).start();


    }

    public void startDownload(String newVersion, final String url) {
        // The stored version defaults to "0". A server version "3" against "0" downloads; "3"
        // against "3" skips. Both strings must parse as ints or this throws.
        String updateVersion = PreferencesUtil.getInstance(mContext).getString("KEY_SO_VERSION", "0");

        if (Integer.parseInt(newVersion) > Integer.parseInt(updateVersion)) {
            new Thread() {
                public void run() {
                    // The file goes to soPath under the temp name, so the current library stays in
                    // place until the MD5 check passes.
                    LogUtil.d(tag, " start download url:" + url + " name:" + pluginNameTemp + " sopath:" + soPath);
                    task.setDownloadUrl(url);
                    task.setDownloadFileName(pluginNameTemp);
                    task.setDownloadPath(soPath);
                    task.download();
                }
            }.start();

        } else {
            LogUtil.d(tag, " not need update plugin!! ");
        }
    }

    @Override
    public void onEventMainThread(DEMessageEvent messageEvent) {
        // Only the screenshot command is handled; other actions are ignored.
        if (CmdDef.SKY_COMMAND_SCREENSHOT.equals(messageEvent.action)) {
            //截屏
            screenShot();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case CAMERA_WITH_DATA:
                    // With no output file given, a camera capture returns a small bitmap in the
                    // "data" extra. It is saved to one fixed file under external storage,
                    // overwritten each time.
                    Bitmap photo = data.getParcelableExtra("data");
                    if (photo != null) {
                        ScreenShot.saveToFile(photo, Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplecorp/1.jpg");
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Time of the last back press that showed the exit prompt; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        twiceFinish();
    }

    private void twiceFinish() {
        // At t=10000 with exitTime 0 the gap is over 3000, so the prompt shows and exitTime
        // becomes 10000. A press at 12000 (gap 2000) finishes and ends the process with
        // System.exit(0); one at 14000 prompts again.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(HomePageActivity.this, "再按一次退出电视派", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onStarted(String filePath) {

    }

    private int size = 0;
    private String MD5 = "";
    private String newVersion = "";
    /**
     * Counts MD5 mismatches across retries; it is never reset, so the limit covers the whole
     * activity's life.
     */
    private int downloadAgainTimes = 0;

    @Override
    public void onFinished(String filePath) {
        LogUtil.d(tag, " DownloadPlayerPlugin  onFinished = " + filePath);
        try {
            File file = new File(filePath);

            //check md5
            String md5Str = MD5Util.getFileMD5String(file);
            LogUtil.d(tag, "  onFinished md5Str =" + md5Str);
            // The server MD5 is lowercased before comparing with the digest string computed from
            // the downloaded file.
            if (MD5.toLowerCase().equals(md5Str)) {
                LogUtil.d(tag, "  onFinished  md5 equals md5Str");
                //rename plugin name
                file = new File(soPath + pluginName);
                if (file.exists())
                    file.delete();

                LogUtil.d(tag, " onFinished  LINUX_CMD_MV  Start");
                // The shell move expects the download at the temp name plus ".so" and renames it
                // to the final ".so" name.
                CommandRunner.run(CommandRunner.LinuxCommand.LINUX_CMD_MV, soPath + pluginNameTemp + ".so" + "  " + soPath + pluginName + ".so");
                LogUtil.d(tag, "  onFinished  LINUX_CMD_MV  End");

                // The version is recorded only after the move, so a mismatch leaves the old value
                // and the next startDownload still sees a newer version.
                PreferencesUtil.getInstance(mContext).put("KEY_SO_VERSION", newVersion);
                LogUtil.d(tag, " DownLoadPlayerPlugin  Successed New Version = " + soFile.fileVersion);
                task.deleteDownload();

            } else {
                LogUtil.d(tag, " need download again!!");
                task.deleteDownload();
                // Pre-increment: mismatches 1 to 3 each retry, and the fourth stops, so there are
                // at most four downloads.
                if (++downloadAgainTimes <= 3) {
                    startDownload(newVersion, downloadUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailed(String msg) {

    }

    @Override
    public void onDownloaded(float percent, float speed) {

    }
    /**
     * Set on the download thread in downloadSOFile and reused when onFinished retries.
     */
    private String downloadUrl = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key through to the base class unchanged.
        return super.onKeyDown(keyCode,event);
    }
}
