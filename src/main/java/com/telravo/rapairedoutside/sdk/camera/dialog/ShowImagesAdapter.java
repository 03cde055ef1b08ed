/*
 * Supplies ViewPager pages by building one zoomable PhotoView per URL and loading it with Glide,
 * with an error placeholder, full disk caching and encode quality 20. Taps on a page go to an
 * optional image-click listener and to an optional photo-tap listener. `getItemPosition` always
 * returns POSITION_NONE, so every `notifyDataSetChanged` destroys and recreates the pages. That
 * keeps each page's captured position in step with the list after a removal.
 */
package com.telravo.rapairedoutside.sdk.camera.dialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telravo.base.util.DensityUtil;
import com.telravo.rapairedoutside.sdk.R;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImagesAdapter extends PagerAdapter {

    /**
     * May be the very list the owner mutates; `getCount` reads its size on every call.
     */
    private List<String> imageUrls;
    private Context context;

    private OnImageClickListener imageClickListener;
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public void setImageOnClickListener(OnImageClickListener imageClickListener){
        this.imageClickListener = imageClickListener;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener photoTapListener){
        this.photoTapListener = photoTapListener;
    }

    public ShowImagesAdapter(List<String> imageUrls, Context context) {
        this.imageUrls = imageUrls;
        this.context = context;
    }


    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages past the end of a list that just shrank are removed too, so no stale view stays.
        PhotoView photoView =  (PhotoView) object;
        // Cancels any pending or finished Glide load for the view before detaching it, so the
        // bitmap can be released.
        if(photoView == null){
            return;
        }
        //主动释放内存
        Glide.with(context).clear(photoView);
        container.removeView(photoView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        PhotoView photoView = new PhotoView(context);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setZoomable(true);
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeQuality(20);
        // When DensityUtil.isTallScreen returns false the image is stretched to fill the view,
        // ignoring its aspect ratio.
        if(!DensityUtil.isTallScreen(context)){
            photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // The view is attached before the load starts; Glide fills it asynchronously, or shows
        // `default_pic` if the load fails.
        container.addView(photoView);
        Glide.with(context).load(imageUrls.get(position)).apply(requestOptions).into(photoView);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ShowImagesAdapter.class);
                if(imageClickListener != null) {
                    imageClickListener.onImageClick(position);
                }
            }
        });

        // A photo tap reaches both listeners in turn: first the image-click listener with the page
        // index, then the photo-tap listener with the tap coordinates.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if(imageClickListener != null)
                    imageClickListener.onImageClick(position);
                if(photoTapListener != null)
                    photoTapListener.onPhotoTap(view, x, y);
            }
        });
        
        return photoView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Defers to PagerAdapter, whose default returns null, so pages have no titles.
        return super.getPageTitle(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as changed, so a data refresh never reuses a page that might
        // now show the wrong URL.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by `instantiateItem` is the page view itself.
        return view == object;
    }



    public interface OnImageClickListener{
        public void onImageClick(final int position);
    }
}
