/*
 * Started with a "downloadurl" extra, the service downloads that file into the app's external
 * files directory. It then hands the file to the system package installer through a FileProvider
 * URI. Each start stops itself by its own startId once the download succeeds or fails.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 下载新版本安装包
 */
public class DownLoadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String downloadurl = intent.getStringExtra("downloadurl");
        String dir = getExternalFilesDir(null).getAbsolutePath();
        // The file name is everything after the last slash, so ".../pkg/app-2.apk" gives
        // "app-2.apk".
        String fileName = downloadurl.substring(downloadurl.lastIndexOf("/") + 1);
        OkHttpUtils.get().url(downloadurl).build().execute(new FileCallBack(dir, fileName) {
            @Override
            public void inProgress(float progress, long total) {
            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(DownLoadService.this, "下载失败！", Toast.LENGTH_SHORT).show();
                // stopSelf(startId) stops the service only when no newer start is pending, so
                // overlapping downloads are not cut short.
                stopSelf(startId);
            }

            @Override
            public void onResponse(File response) {
                Toast.makeText(DownLoadService.this, "下载完成：" + response.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                // 交给系统安装器
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".fileprovider", which must match the
                // app's declared provider or getUriForFile throws.
                install.setDataAndType(FileProvider.getUriForFile(DownLoadService.this, getPackageName() + ".fileprovider", response), "application/vnd.android.package-archive");
                // NEW_TASK is required to start an activity from a Service context, and the read
                // grant lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
