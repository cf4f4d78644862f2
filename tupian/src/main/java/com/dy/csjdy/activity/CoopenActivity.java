/*
 * Shows a full-screen splash image and, once it has finished a two-second zoom, reads the JSON
 * reply held in ThreadUtils.messageJson to decide which activity comes next. The zoom starts in
 * onCreate if PermissionUtils.isGrantExternalRW returns true; otherwise it starts from
 * onRequestPermissionsResult. The end of the zoom is where the screen moves on: httpgetMessage
 * runs if ThreadUtils.is is true, and the process exits if it is false. httpgetMessage opens
 * SplashActivity only when data.advertPos exists and apkInfo.enabled is true, and otherwise opens
 * the class named by config.pkg.
 */
package com.dy.csjdy.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dy.csjdy.config.TTAdManagerHolder;
import com.dy.csjdy.utlis.LogUtils;
import com.dy.csjdy.utlis.Material;
import com.dy.csjdy.utlis.PermissionUtils;
import com.dy.csjdy.utlis.ThreadUtils;
import com.dy.csjdy.utlis.UrlUtils;
import com.qr.config.config;

import org.json.JSONException;
import org.json.JSONObject;

public class CoopenActivity extends Activity {
    private static final String TAG = "ThreadHttp";
    private ImageView img_show;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        //去除状态栏
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout and the image id are both looked up through Material.getId from a name and a
        // resource type, not through R constants.
        setContentView(Material.getId("activity_coopen_qq", "layout", this));
        img_show = findViewById(Material.getId("splash_image_qq", "id", this));
        // If this is false the zoom does not start here, and onRequestPermissionsResult must start
        // it; without the zoom, httpgetMessage is never reached.
        if (PermissionUtils.isGrantExternalRW(this)) {
            scaleAnimation();
        }
        config.init();
        //要在init后调用
        ThreadUtils.is();
        ThreadUtils.SplashActivityThread(getApplicationContext(), UrlUtils.getMessage);
        ThreadUtils.isVideoAd(UrlUtils.isVideoAd);

    }

    /*
     * 线程访问 getMessage
     * */
    public void httpgetMessage() {
        // If the response has not arrived when the animation ends, this looks again shortly;
        // a fetch that fails leaves an empty reply, which goes on to config.pkg below.
        if (ThreadUtils.messageJson == null) {
            // The check repeats every 200 ms through the image view's message queue and stops only
            // once the field is non-null.
            img_show.postDelayed(new Runnable() {
                @Override
                public void run() {
                    httpgetMessage();
                }
            }, 200);
        } else {
            try {

                // Any key missing from here down, in data, advertPos or apkInfo, throws
                // JSONException and falls to the config.pkg route. TTAdManagerHolder fields set
                // before the missing key keep their new values.
                JSONObject data = ThreadUtils.messageJson.getJSONObject("data");
                LogUtils.i(TAG, "data ->" + data.toString());
                if (data.has("advertPos")) {
                    JSONObject advertPos = data.getJSONObject("advertPos");
                    LogUtils.i(TAG, "advertPos ->" + advertPos.toString());
                    TTAdManagerHolder.appName = advertPos.getString("appName");
                    TTAdManagerHolder.appId = advertPos.getString("appId");
                    TTAdManagerHolder.spreaddlCodeId = advertPos.getString("spreaddlCodeId");
                    TTAdManagerHolder.tablescrdlCodeId = advertPos.getString("tablescrdlCodeId");
                    TTAdManagerHolder.rewardAdsId = advertPos.getString("rewardAdsId");
                    TTAdManagerHolder.sha1 = advertPos.getString("sha1");
                    TTAdManagerHolder.packageNm = advertPos.getString("packageNm");
                    //跳转到普通的Activity
                    boolean enabled = data.getJSONObject("apkInfo").getBoolean("enabled");
                    if (!enabled) {

                        try {
                            // If Class.forName fails, the exception is only printed, nothing is
                            // started, and this activity stays open.
                            startNoAd(Class.forName(config.pkg));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        startNoAd(SplashActivity.class);
                    }
                } else {
                    try {
                        startNoAd(Class.forName(config.pkg));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {

                try {
                    startNoAd(Class.forName(config.pkg));
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
                Log.e(TAG, "getMessage解析失败");
                e.printStackTrace();
            }
        }
    }


    public void scaleAnimation() {
        float scale = 1.13f;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_show, "scaleX", 1.0f, scale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_show, "scaleY", 1.0f, scale);

        // 动画集合，包括所有动画信息
        AnimatorSet set = new AnimatorSet();
        // 动画执行的时长
        set.setDuration(2000).play(scaleX).with(scaleY);
        //启动动画
        set.start();
        // The listener is added after start(), but onAnimationEnd comes about 2000 ms later, so it
        // is still called.
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (ThreadUtils.is) {
                    httpgetMessage();
                } else {
                    System.exit(0);
                }
            }

        });
    }

    //申请权限回调接口    onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first denied permission is handled. Results that are not PERMISSION_DENIED are
        // skipped.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                continue;
            }
            Toast.makeText(this, "部分权限未开启\n可能部分功能暂时无法工作。", Toast.LENGTH_SHORT).show();
            // Below API 23, or when the system would still show a rationale, the loop breaks and
            // the zoom starts below. Otherwise the user has blocked further prompts, so the app
            // details settings screen opens.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || this.shouldShowRequestPermissionRationale(permissions[i])) {
                break;
            }
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
            // The zoom is started as well, so the splash still moves on while the settings screen
            // is shown.
            scaleAnimation();
            return;
        }
        // Reached when no result is denied, or after the break above.
        scaleAnimation();


    }

    public void startNoAd(Class name) {


        Intent intent = new Intent(CoopenActivity.this,
                name);
        startActivity(intent);

        // Finishing here takes this splash out of the back stack, so back from the next screen
        // does not return to it.
        finish();
    }
}
