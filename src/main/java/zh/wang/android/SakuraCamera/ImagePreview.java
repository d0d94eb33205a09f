/*
 * Builds the screen shown after a shot: it reads a raw JPEG and an effect PNG from the app's
 * private files, subsamples, rotates, scales and centre-crops the photo to CameraView's shot size,
 * then draws the effect layer on top. The result is shown in an ImageView and written at once as a
 * temporary JPEG on external storage, which the share button sends through an ACTION_SEND intent.
 * The save button writes a further timestamped JPEG and adds a MediaStore record. All processing
 * runs in onCreate in a fixed order, and photoBitmap is the state that both click listeners share.
 */
package zh.wang.android.SakuraCamera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import zh.wang.android.tools.Out;

/**
 * 這是一個Activity，用於進行照片的預覽和儲存，或者分享。
 * 
 * ImagePreview是一個Activity，用於拍照後的預覽界面，用戶可以選擇保存照片，或者將其分享出去。
 */
public class ImagePreview extends Activity
{
	/**
	 * The default toString includes the class name and an identity hash, so log lines from
	 * different instances of this activity can be told apart.
	 */
	String tag  =  this.toString();
	
	/**原始照片*/
    Bitmap photoBitmap;
    
    /**特效照片（透明層）*/
    Bitmap effectBitmap;
    
    /**用來裝載照片的ImageView*/
    ImageView iv;
    
    /**分享按鈕*/
    ImageView shareButton;
    
    /**保存按鈕*/
    ImageView saveButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.imagepreview_layout);
 
        Out.d(tag,"imagePreview starts");
        
        //讀取原始照片
        FileInputStream fis = null;
        
        try 
        {
			fis = openFileInput("SakuraCameraTempRaw.jpg");
		}
        catch (FileNotFoundException e)
        {
			Toast.makeText(this.getApplicationContext() , getString(R.string.sdcard_cannot_be_written), 
		    		   Toast.LENGTH_SHORT).show();
			finish();
			e.printStackTrace();
			return;
		}

        //解碼用的對象，分配內存空間
        BitmapFactory.Options opts = new BitmapFactory.Options(); 
        
        //獲取圖片尺寸，為計算縮放比
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap, but it still reads from fis.
        BitmapFactory.decodeStream(fis ,null ,opts);
        
        // Calculate inSampleSize
        int heightRatio = (int)Math.ceil(opts.outHeight/(float)CameraView.SHOT_HEIGHT);
        // Both ratios round up. For example, with a 2592x1944 raw image and a 640x480 shot size,
        // both come to ceil(4.05) = 5.
        int widthRatio = (int)Math.ceil(opts.outWidth/(float)CameraView.SHOT_WIDTH);
        
        // If either of the ratios is greater than 1,
        // one of the sides of the image is greater than the shot size
        if (heightRatio > 1 || widthRatio > 1)
        {
          // The smaller of the two ratios is taken, so the side that shrinks least still covers
          // the shot size after subsampling.
          if (heightRatio < widthRatio)
          {
        	  //若高度方向上的比小，則按高度方向縮放
              opts.inSampleSize = heightRatio;
          }
          else
          {
        	  //否則按寬度方向上的比縮放
        	  opts.inSampleSize = widthRatio;
          }
        }   
      
        if(opts.inSampleSize > 1)
        {//取略小的縮放比，保留更高的解析度
        	// The ratio is lowered by one so the decode stays at least as large as the shot. In
        	// the 2592x1944 example, 5 becomes 4 and gives about 648x486. A ratio of 2 drops to 1,
        	// which means no subsampling.
        	opts.inSampleSize--;
        }
        opts.inJustDecodeBounds = false;
        
       
        
        try 
        {
			fis.close();
			// The bounds-only decode has already consumed the stream, so a fresh stream on the
			// same file is opened for the real decode.
			fis = openFileInput("SakuraCameraTempRaw.jpg");
		} 
        catch (IOException e)
        {
			Toast.makeText(this.getApplicationContext() , getString(R.string.sdcard_cannot_be_written), 
		    		   Toast.LENGTH_SHORT).show();
			finish();
			e.printStackTrace();
			return;
		}
        photoBitmap = BitmapFactory.decodeStream(fis ,null ,opts);
        
        //打開mutable模式
        photoBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
       
        Out.d(tag,photoBitmap.getWidth());
        Out.d(tag,photoBitmap.getHeight());
    	
    	try 
    	{
			fis.close();
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
		} 
     
		int w = photoBitmap.getWidth();
		int h = photoBitmap.getHeight(); 
    	
		Matrix matrix = new Matrix(); 
		
    	if(CameraView.is_portait)
    	{//豎屏旋轉
    		matrix.postRotate(90);
    	}
		
    	// A 90 degree turn swaps width and height, which is why w and h are read again below.
    	photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, w, h, matrix, true);
    	
    	w = photoBitmap.getWidth();
		h = photoBitmap.getHeight();
		
		float widthScale = 1.0f*CameraView.SHOT_WIDTH/w;
		float heightScale = 1.0f*CameraView.SHOT_HEIGHT/h;
		
		// Taking the larger scale makes both sides reach at least the shot size. With a 640x480
		// shot and a rotated 1280x1000 bitmap, the scales are 0.5 and 0.48, so 0.5 is used and the
		// result is 640x500. The crop below then trims the extra rows.
		float scale = Math.max(widthScale, heightScale);

		photoBitmap = Bitmap.createScaledBitmap(photoBitmap, (int)(w*scale), (int)(h*scale), true);    	
    	
		w = photoBitmap.getWidth();
		h = photoBitmap.getHeight();
		
		try
		{//按拍攝比例居中裁剪，失敗時提示並結束
			
			// The crop keeps the side that the scale fitted to the shot and trims the other to the
			// shot aspect ratio, centred. In the 640x500 example, new_h is 480, cut from y = 10.
			if(w*CameraView.SHOT_HEIGHT <= h*CameraView.SHOT_WIDTH)
			{
				// The cast truncates, so new_h may be one pixel less than the exact aspect-ratio
				// height.
				int new_h = (int) (1.0f*w/CameraView.SHOT_WIDTH*CameraView.SHOT_HEIGHT);
				photoBitmap = Bitmap.createBitmap(photoBitmap, 0, (h-new_h)/2, w, new_h);
			}
			else
			{
				int new_w = (int) (1.0f*h/CameraView.SHOT_HEIGHT*CameraView.SHOT_WIDTH);
				photoBitmap = Bitmap.createBitmap(photoBitmap, (w-new_w)/2, 0, new_w, h);
			}
		}
		catch(Exception e)
		{
			// Any exception from the crop, such as a region that falls outside the bitmap, shows
			// the same toast as the file errors and finishes the activity.
			Toast.makeText(this.getApplicationContext() , getString(R.string.sdcard_cannot_be_written), 
		    		   Toast.LENGTH_SHORT).show();
			finish();
		}
        
        
        Out.d(tag,photoBitmap.getWidth());
        Out.d(tag,photoBitmap.getHeight());
		
    	FileInputStream fis2 = null;
    	try 
    	{
			// The effect layer comes from a separate private file next to the raw photo. It is
			// decoded at full size with default options.
			fis2 = openFileInput("SakuraCameraTempGL.png");
		}
    	catch (FileNotFoundException e2) 
		{
			Toast.makeText(this.getApplicationContext() , getString(R.string.sdcard_cannot_be_written), 
		    		   Toast.LENGTH_SHORT).show();
			finish();
			e2.printStackTrace();
			return;
		}
	
		//解碼用的對象，分配內存空間
    	BitmapFactory.Options opts2 = new BitmapFactory.Options(); 
        
        //解碼特效層圖片
    	effectBitmap = BitmapFactory.decodeStream(fis2,null,opts2);
		
    	try 
    	{
			fis2.close();
		} 
    	catch (IOException e2) 
		{
			e2.printStackTrace();
		}
    	
      
    	Canvas finalCanvas = new Canvas(photoBitmap);
    	
    	// The layer is drawn at the origin without scaling, so it lines up with the photo only as
    	// far as its pixel size matches the cropped bitmap.
    	finalCanvas.drawBitmap(effectBitmap, 0, 0, null);

    	// Only its pixels were needed for the draw onto photoBitmap, so the effect layer is released
    	// right after.
    	effectBitmap.recycle();
    	
    	//將加工後的圖像顯示
        iv  =  findViewById(R.id.imageView_imagepreview);
        iv.setImageBitmap(photoBitmap);
        
        String externalpath = Environment.getExternalStorageDirectory().getPath();
        
        //下面方法保存加工後的照片
    	OutputStream out = null;   

    	// This fixed temp file is overwritten on each preview. The share listener captures this
    	// same path, so sharing always sends the latest processed photo.
    	String path = externalpath + "/SakuraCamera/SakuraCameraTemp.jpg";
        File file = new File(externalpath + "/SakuraCamera/");
		// The result of mkdirs is ignored. If the folder already exists it returns false, and the
		// write below still goes ahead.
		file.mkdirs();
		try 
		{
			out = new FileOutputStream(path);
	        // Quality 100 is the highest JPEG setting. If the file cannot be opened, only a stack
	        // trace is printed and sharing will point to whatever file is at the path.
	        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{  
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
        
		shareButton = findViewById(R.id.share_button_imageview_imagepreview_activity);
		saveButton = findViewById(R.id.save_button_imageview_imagepreview_activity);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				//打开Android的分享组件
				
		    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		    	sharingIntent.setType("image/jpeg");
		    	// The stream is passed as a file Uri to the external temp JPEG rather than to the
		    	// app's private files, so the receiving app can open it.
		    	sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		    	sharingIntent.putExtra(Intent.EXTRA_TEXT, " - shot by SakuraCamera");
		    	
		    	startActivity(sharingIntent);
		    	
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The mount state is checked before writing, so a missing or unmounted card only
				// produces a toast.
				if(!sdcard_be_written())
				{//如果手機的sdcard卡沒有正常插入，沒法保存照片，就提示一下
					Toast.makeText(ImagePreview.this.getApplicationContext() , getString(R.string.sdcard_cannot_be_written), 
				    		   Toast.LENGTH_SHORT).show();
				}
				else
				{
			    	String externalpath = Environment.getExternalStorageDirectory().getPath();
			        String path = externalpath + "/SakuraCamera/";
			        String filename =  "sakura_camera_";
			        // The millisecond timestamp in the name keeps repeated saves from overwriting
			        // each other.
			        long t = System.currentTimeMillis();
			        
			        filename += t;
			        filename += ".jpg";

			        path += filename;
			        
			    	OutputStream out = null;
					try {
						out = new FileOutputStream(path);
				        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				        out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
						Toast.makeText(ImagePreview.this.getApplicationContext() , getString(R.string.sdcard_cannot_be_written), 
				    		   Toast.LENGTH_SHORT).show();
						return;
					}
					
			        // The save_image_ok string resource is used as a format string with the bare
			        // file name as its argument.
			        Toast.makeText(ImagePreview.this.getApplicationContext() , String.format(getString(R.string.save_image_ok), filename), 
				    		   Toast.LENGTH_LONG).show();
			        
			        //該段代碼作用是在圖庫中生成保存的圖片的記錄，這樣用戶在查看圖庫時就能更方便地找到照片
			        try
			        {
				        long date = System.currentTimeMillis();
				        //set the content values
				        ContentValues values = new ContentValues();
				        ContentResolver cr = getApplicationContext().getContentResolver();
				        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				        // The DATA column holds the absolute file path, and SIZE is read from the
				        // file just written. If the insert fails, the error is only logged, and
				        // the file stays saved but may not appear in the gallery.
				        values.put(MediaStore.Images.ImageColumns.DATA, path);
				        values.put(MediaStore.Images.ImageColumns.SIZE, new File(path).length());
				        values.put(MediaStore.Images.Media.DATE_ADDED, date);
				        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
				        values.put(MediaStore.Images.Media.DATE_MODIFIED, date);
				        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			        }
			        catch(Exception e)
			        {
			        	e.printStackTrace();
			        }
				}
			}
		});

        
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	//離開預覽界面時，標記背景渲染需要重新載入
    	Out.d(tag,"imagePreview onPause");
    	// This runs on every pause, including when the share chooser or another app covers the
    	// preview.
    	SakuraBGRender.isNeedReload = true;
    	
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	Out.d(tag,"imagePreview ends");
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	switch(event.getAction())
    	{    		
    		// Only ACTION_DOWN of the back key is consumed here. The matching ACTION_UP and all
    		// other keys go to the default dispatch.
    		case KeyEvent.ACTION_DOWN:
    			switch(event.getKeyCode())
    			{
    				case KeyEvent.KEYCODE_BACK:
    					//按下後退鍵時設置結果並關閉預覽，返回相機界面
    					setResult(Activity.RESULT_OK);
    					// Finishing with RESULT_OK hands a result back to the activity that
    					// started this one, if it was started for a result.
    					finish();
    					return true;
    			}
            	break;
    	}
    	return super.dispatchKeyEvent(event);
    }
    
    /**
     * 判斷sdcard是否被正確插入與否
     * @return sdcard已掛載時為true
     */
    private boolean sdcard_be_written() 
	{
		String state = Environment.getExternalStorageState();
        // This is true only for the exact MEDIA_MOUNTED state. Read-only mounts and every other
        // state count as not writable.
        return Environment.MEDIA_MOUNTED.equals(state);
	}
}
