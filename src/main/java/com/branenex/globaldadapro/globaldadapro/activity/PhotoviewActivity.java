/*
 * Shows a list of image URLs full-screen in a swipeable pager and reports back to the caller which
 * of them were removed. initdata reads the "url" list and the start page from the intent and
 * records every index as remaining. SamplePagerAdapter builds one zoomable PhotoView per URL
 * through Glide. Long-pressing a page saves that image under DCIM/Camera once the storage and
 * phone-state permissions are held. Leaving through the back icon or the back key turns the
 * remaining indexes into deleteIndexs and returns them with RESULT_OK, while tapping the photo
 * simply finishes.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.HackyViewPager;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionListener;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionsUtil;
import com.meiqia.meiqiasdk.third.photoview.PhotoView;
import com.meiqia.meiqiasdk.third.photoview.PhotoViewAttacher;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 看大图
 * */

public class PhotoviewActivity extends Activity {
    private HackyViewPager mViewPager;
    private Map<String, BitmapDrawable> cacheBitmap = new HashMap<String, BitmapDrawable>();
    public static final String PHOTO_POSITION = "photo_position";
    private int mCurrentPosition;
    /**
     * Number of URLs at launch; remainToDelete compares indexes 0 to iniSize-1 against this fixed
     * count.
     */
    private int iniSize;
    private ArrayList<String> mImgUrls;
    /**
     * Indexes into the original URL list; remainToDelete fills it, and it is returned under the
     * "deleteIndexs" extra.
     */
    private ArrayList<Integer> deleteIndexs = new ArrayList<Integer>();
    private ImageView btnBack;
    private String savedImgPath;
    private File savedImgFile;
    /**
     * Starts out holding every index from 0 to iniSize-1; any index missing from it is reported as
     * deleted.
     */
    private ArrayList<Integer> remainIndexs = new ArrayList<Integer>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.art_preview_view_pager);

        //初始化控件
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // remainToDelete must run before the list goes into the intent, because it is what
                // fills deleteIndexs.
                remainToDelete();
                intent.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Must come before setAdapter and setCurrentItem, because the adapter's count reads
        // mImgUrls and the start page comes from mCurrentPosition.
        initdata();
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setCurrentItem(mCurrentPosition);
    }

    private void initdata() {
        // Falls back to the first page when the PHOTO_POSITION extra is absent.
        mCurrentPosition = getIntent().getIntExtra(PHOTO_POSITION, 0);
        mImgUrls = getIntent().getStringArrayListExtra("url");
        iniSize = mImgUrls.size();
        for (int i = 0; i < iniSize; i++) {
            remainIndexs.add(i);
        }
    }

    /**
     * 根据保留图片的下标计算被删除图片的下标
     */
    public void remainToDelete(){

        // Each original index that is not found in remainIndexs is appended to deleteIndexs, and
        // an empty remainIndexs marks every index. Example: iniSize 4 with remainIndexs [0, 2]
        // appends 1 and 3. The nested scan costs O(n*m), and the method appends to the list
        // without clearing it first.
        for(int i = 0; i < iniSize; i++){
            boolean flag = false;
            if(remainIndexs.size() > 0){

                for(int j = 0; j < remainIndexs.size(); j++){

                    if(i == remainIndexs.get(j)){
                        flag = true;
                    }
                }
                if(!flag){
                    deleteIndexs.add(i);
                }
            }else{
                deleteIndexs.add(i);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            remainToDelete();
            intent.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
            setResult(RESULT_OK, intent);
            // Back is handled here and returns false without calling the superclass; every other
            // key falls through to super.onKeyDown.
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 下载图片,保存至 DCIM/Camera 并通知媒体库扫描该文件
     */
    public void downLoadImg(String imgUrl, final String imgName) {
        OkHttpUtils
                .get()
                .url(imgUrl)
                .tag(this)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory() + "/DCIM/Camera", imgName)
                {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(File response) {
                        savedImgPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + imgName;
                        savedImgFile = new File(savedImgPath);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedImgFile)));
                        Toast.makeText(PhotoviewActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void inProgress(float progress, long total) {

                    }
                });
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports zero pages when the list is null.
            return mImgUrls == null ? 0 : mImgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Loading with the application context ties the request to the app rather than to this
            // activity. thumbnail(0.5f) shows a half-resolution version first, and the same logo
            // serves as both placeholder and error image.
            Glide.with(PhotoviewActivity.this.getApplication())
                    .load(mImgUrls.get(position))
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.location_image_logo).error(R.mipmap.location_image_logo)
                    .dontAnimate()
                    .into(photoView);

            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 保存图片到相册
                    String[] permissionNeeds = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                    };
                    // Both permissions are needed together; if either is missing,
                    // requestPermission asks for them and the download runs only in
                    // permissionGranted.
                    if (PermissionsUtil.hasPermission(PhotoviewActivity.this, permissionNeeds)) {
                        // The file name comes from the current time with a 24-hour "HH", so
                        // 13:05:09 ends in "_130509.jpg". Two saves within one second get the
                        // same name.
                        downLoadImg(mImgUrls.get(position),
                                DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg");
                    } else {
                        PermissionsUtil.requestPermission(PhotoviewActivity.this, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permission) {
                                //已授权
                                downLoadImg(mImgUrls.get(position),
                                        DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg");
                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permission) {
                                //用户否决权限的申请
                                Toast.makeText(PhotoviewActivity.this, "有必要权限未授权！", Toast.LENGTH_SHORT).show();
                            }
                        }, permissionNeeds);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Finishing without setResult gives the caller RESULT_CANCELED with no
                    // deleteIndexs, and overridePendingTransition(0, 0) removes the exit
                    // animation.
                    finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onOutsidePhotoTap() {
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
