/*
 * Shows a list of image URLs as a full-screen, swipeable dialog, with a "current/total" label and
 * back and delete buttons. The constructor inflates the layout and builds a ShowImagesAdapter that
 * shares the same `imageUrls` list; `onCreate` later attaches that view and sizes the window to
 * the screen. The delete button does not remove anything itself: it only reports the current index
 * to the `OnDeleteListener`. The caller must then call `removeImage`, which shrinks the shared
 * list in place, refreshes the label and rebuilds the pages.
 */
package com.telravo.rapairedoutside.sdk.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telravo.base.log.OcftLogger;
import com.telravo.base.util.ThrottleUtils;
import com.telravo.base.util.DensityUtil;
import com.telravo.rapairedoutside.sdk.R;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserDialog extends Dialog{

    private List<String> imageUrls;
    private TextView indexText;
    private TextView backView;
    private TextView deleteView;
    /**
     * Zero-based index of the visible page; only `onPageSelected` changes it, and the delete
     * button reads it.
     */
    private int currentIndex = 0;
    private View rootView;
    private Context context;
    private ShowImagesViewPager viewPager;
    private ShowImagesAdapter adapter;
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
    private OnDeleteListener deleteListener;

    public ImageBrowserDialog(@NonNull Context context, List<String> imageUrls) {
        this(context, imageUrls, null);
    }

    public ImageBrowserDialog(@NonNull Context context, List<String> imageUrls, PhotoViewAttacher.OnPhotoTapListener photoTapListener) {
        super(context, R.style.GreyBgDialog);
        this.context = context;
        this.imageUrls = imageUrls;
        this.photoTapListener = photoTapListener;
        // Order matters: `initAdapter` uses `viewPager` and `indexText`, which only `initViews`
        // assigns.
        initViews();
        initAdapter();
    }

    private void initViews(){
        rootView = View.inflate(context, R.layout.dialog_images_brower, null);
        viewPager = (ShowImagesViewPager)rootView.findViewById(R.id.vp_images);
        indexText = (TextView)rootView.findViewById(R.id.tv_image_index);
        backView = (TextView)rootView.findViewById(R.id.tv_back);
        deleteView = (TextView)rootView.findViewById(R.id.tv_delete);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ImageBrowserDialog.class);
                dismiss();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ImageBrowserDialog.class);
                // A second delete click within 1000 ms only shows a toast and is not forwarded.
                if(ThrottleUtils.isRepeatedClickWithin(1000)){
                    ToastUtil.show(context, "请不要点击过快！");
                    return;
                }
                deletePicture(currentIndex);
            }
        });
    }

    /**
     * Forwards the index only while it is inside the list; once the list is empty, every index
     * fails the check and the toast is shown instead, e.g. index 0 with size 0.
     */
    private void deletePicture(int position) {
        OcftLogger.info("deletePicture, position=" + position + "|mImgUrls.size()=" + imageUrls.size());
        if(position < imageUrls.size()){
            if(deleteListener != null){
                deleteListener.onDelete(position);
            }
        }else{
            ToastUtil.show(context, "图片已经全删完，请返回");
        }
    }

    public interface OnDeleteListener{
        public void onDelete(int position);
    }

    /**
     * Takes effect only if the index is below the list size. Because the adapter holds the same
     * list, the removal is already visible to it; `notifyDataSetChanged` then recreates every
     * page, since the adapter's `getItemPosition` answers POSITION_NONE.
     */
    public void removeImage(int position){
        OcftLogger.info("deletePictureRenew, position=" + position + "|mImgUrls.size()=" + imageUrls.size());
        if(position < imageUrls.size()){
            imageUrls.remove(position);
            updateIndexText();
            adapter.setImageUrls(imageUrls);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Guarded against a null adapter, though the constructor always creates one.
     */
    public void refreshAdapter(){
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void setOnDeleteListener(OnDeleteListener listener){
        deleteListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fills the whole screen at offset 0,0 using DensityUtil's screen dimensions, whatever
        // size the dialog style would give.
        lp.x = 0;lp.y = 0;lp.height = DensityUtil.getScreenHeight(getContext());
        lp.width = DensityUtil.getScreenWidth(getContext());
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);
    }

    private void initAdapter(){
        adapter = new ShowImagesAdapter(imageUrls, context);
        adapter.setOnPhotoTapListener(photoTapListener);
        viewPager.setAdapter(adapter);
        updateIndexText();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CrashTrail.getInstance().onPageSelectedEnter(position, ImageBrowserDialog.class);
                currentIndex = position;
                updateIndexText();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Shows a one-based position, e.g. `currentIndex` 0 in a list of 5 gives "1/5".
     */
    private void updateIndexText() {
        indexText.setText((currentIndex + 1) + "/" + imageUrls.size());
    }

    /**
     * Pages already shown also pick up the new listener, because their tap handlers read the
     * adapter's field when a tap happens.
     */
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener){
        this.photoTapListener = listener;
        adapter.setOnPhotoTapListener(listener);
    }

}
