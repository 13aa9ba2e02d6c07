/*
 * Takes a photo with the camera app, previews it scaled down, and returns its file path to the
 * caller. onCreate reads the "report_img_path" preference: if a path is stored, that file is
 * previewed; if not, the camera is launched. setImageUri picks a new file path, records it in that
 * preference, and passes the file to the camera as its output. onActivityResult previews the
 * captured file, or closes the screen on any result other than OK. The OK button returns
 * imgPathString as the "imgPath" extra, and onDestroy clears the preference.
 */
package com.mirito.qhqx.ui.report;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixnelio.framework.kit.PreferenceKit;
import com.ixnelio.framework.kit.StringKit;
import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.R;
import com.mirito.qhqx.common.FileOperation;

import java.io.File;

public class ImageActivity extends Activity
{
    private ImageView preImage;

    private ImageButton imageOk, imageBack;

    /**
     * This is the path handed back to the caller, set either from the stored preference or by
     * setImageUri.
     */
    private String imgPathString;

    private final String TAG = this.getClass().getSimpleName();

    private String selectedImagePath = "";

    /**
     * This is the request code that onActivityResult matches for the camera result.
     */
    private final int CAPTURE_IMAGE = 2;

    /**
     * The absolute path of the capture file, read through getImagePath once the camera returns.
     */
    private String imgPath = "";

    private File tempfile = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_imageshow);
        initView();

        // setImageUri writes this before the camera starts, so a non-empty value means a capture
        // path already exists.
        String imgPathSaved = PreferenceKit.getString(this, "report_img_path");
        if (StringKit.isNotEmpty(imgPathSaved))
        {
            imgPathString = imgPathSaved;

            tempfile = new File(imgPathSaved);

            if (tempfile != null)
            {
                selectedImagePath = tempfile.getAbsolutePath();

                // The stored file is previewed with the same downscaling as a fresh capture.
                preImage.setImageBitmap(decodeFile(selectedImagePath));
            }
        }
        else
        {
            selectPictureFromCamera();
        }
    }


    private void initView()
    {
        preImage = (ImageView) findViewById(R.id.report_imageView);

        imageOk = (ImageButton) findViewById(R.id.report_imageView_btn);

        imageOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();

                intent.putExtra("imgPath", imgPathString);

                // With OK, the caller receives imgPathString under the "imgPath" key.
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });
        imageBack = (ImageButton) findViewById(R.id.report_imageView_btn_back);

        imageBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ImageActivity.this.finish();
            }
        });
    }


    @Override
    protected void onDestroy()
    {
        // Clearing the path means the next launch of this screen starts a new capture.
        PreferenceKit.putString(this, "report_img_path", null);

        super.onDestroy();
    }


    private void selectPictureFromCamera()
    {
        try
        {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // With EXTRA_OUTPUT, the camera app writes the full-size image to this file instead of
            // returning a thumbnail in the result Intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());

            startActivityForResult(cameraIntent, CAPTURE_IMAGE);
        } catch (Exception e)
        {
            Logger.e(TAG, e.getMessage(), e);
            // No photo can come: the screen closes, as when the camera is cancelled.
            finish();
        }
    }


    public Uri setImageUri()
    {
        long time = System.currentTimeMillis();

        // The name is "temp_" plus the current milliseconds plus ".png", appended directly to
        // FileOperation.ROOT_PATH.
        imgPathString = FileOperation.ROOT_PATH + "temp_" + (time) + ".png";

        tempfile = new File(imgPathString);

        // 将图片地址记录下来
        PreferenceKit.putString(this, "report_img_path", imgPathString);

        Uri imgUri = Uri.fromFile(tempfile);

        imgPath = tempfile.getAbsolutePath();

        return imgUri;
    }


    public String getImagePath()
    {
        return imgPath;
    }


    /**
     * 将file转换成bitmap
     * @param path
     * @return
     */
    public Bitmap decodeFile(String path)
    {
        try
        {
            // Decode image size

            BitmapFactory.Options o = new BitmapFactory.Options();

            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, o);

            final int REQUIRED_SIZE = 200;

            int width_tmp = o.outWidth, height_tmp = o.outHeight;

            int scale = 1;

            // Doubles the scale while both halved sides stay at least 200. For 1600x1200: scale 1
            // gives 800x600, so it moves to 2; scale 2 gives 400x300, so it moves to 4; scale 4
            // gives 200x150, and 150 < 200 stops it. The result is a 400x300 bitmap.
            while (true)
            {
                if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE)
                {
                    break;
                }
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();

            o2.inSampleSize = scale;

            Bitmap bitmap = BitmapFactory.decodeFile(path, o2);

            return bitmap;

        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 通过uri获取文件的绝对路径
     * @param uri
     * @return
     */
    @SuppressWarnings("deprecation")
    public String getAbsolutePath(Uri uri)
    {
        // Returns the DATA column of the first row the query returns for the URI, or null when the
        // query gives no cursor.
        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = managedQuery(uri, projection, null, null, null);

        if (cursor != null)
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            return cursor.getString(column_index);
        }
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Any result other than OK, including a cancelled camera, closes the screen.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == CAPTURE_IMAGE)
            {
                // The path comes from setImageUri, not from data, because with EXTRA_OUTPUT the
                // camera may return no data Intent.
                selectedImagePath = getImagePath();

                if (StringKit.isNotEmpty(selectedImagePath))
                {
                    preImage.setImageBitmap(decodeFile(selectedImagePath));
                }
            }
        }
        else
        {
            finish();
        }
    }

}
