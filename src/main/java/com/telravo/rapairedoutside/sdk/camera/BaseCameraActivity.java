/*
 * Abstract full-screen camera screen that subclasses build on. It supplies the activity_camera
 * layout and looks up the shared preview and control views into protected fields at the end of
 * onCreate, so those fields stay null until then. It starts location through the
 * BaiduLocationManager singleton and closes it in onDestroy via releaseResources.
 */
package com.telravo.rapairedoutside.sdk.camera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telravo.base.location.LocationUtils;
import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.BaseActivity;
import com.telravo.rapairedoutside.sdk.R;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.rapairedoutside.sdk.base.location.BaiduLocationManager;

public abstract class BaseCameraActivity extends BaseActivity {

    protected TextView tvBack;
    protected SurfaceView surfaceView;
    protected View surfaceViewBg;
    protected RelativeLayout rlSurfaceView;
    protected RelativeLayout rlViewBottom;
    protected RelativeLayout rlViewTop;
    protected TextView tvTake;
    protected TextView tvChange;
    protected LinearLayout layoutPicture;
    protected ImageView ivPicture;
    protected TextView tvPictureNum;
    protected TextView tvFlash;
    protected TextView tvFocus;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void onRightClick() {
        // Empty for BaseCameraActivity
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar after the base class has finished its own creation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releaseResources();
    }

    @Override
    protected int getMenuLayoutId() {
        return 0;
    }

    // 检查定位是否开启，并开始定位
    protected void startLocation() {
        // A disabled location service only triggers a log line and a toast, and location starts
        // anyway.
        if (!LocationUtils.isLocationEnabled(this)) {
            OcftLogger.info("手机位置信息未打开！");
            ToastUtil.show(this, "请打开手机定位，否则无法获取位置信息！");
        }
        BaiduLocationManager.getInstance().startLocation();
    }

    /**
     * Called from onDestroy after super.onDestroy, so an override that skips super leaves location
     * running.
     */
    protected void releaseResources() {
        BaiduLocationManager.getInstance().closeLocation();
    }

    private void findViews() {
        // Each cast throws ClassCastException if the layout changes that view's type.
        // surfaceViewBg is kept as a plain View and needs no cast.
        tvBack = (TextView) this.findViewById(R.id.tv_back);
        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
        tvTake = (TextView) this.findViewById(R.id.tv_take);
        tvChange = (TextView) this.findViewById(R.id.tv_change);
        layoutPicture = (LinearLayout) this.findViewById(R.id.layout_picture);
        ivPicture = (ImageView) this.findViewById(R.id.iv_picture);
        tvPictureNum = (TextView) this.findViewById(R.id.tv_picture_num);
        tvFlash = (TextView) this.findViewById(R.id.tv_flash);
        tvFocus = (TextView) this.findViewById(R.id.tv_focus);
        surfaceViewBg = this.findViewById(R.id.surfaceView_bg);
        rlSurfaceView = (RelativeLayout) this.findViewById(R.id.rl_surface_view);
        rlViewBottom = (RelativeLayout) this.findViewById(R.id.rl_view_bottom);
        rlViewTop = (RelativeLayout) this.findViewById(R.id.rl_view_top);
    }
}
