/*
 * Lets the user pick a photo from device storage or take a new one with the camera, passes it to
 * CropImageActivity, and returns the cropped path to its own caller. onCreate wires the grid and
 * folder list and calls getImages, which queries MediaStore on a worker thread, groups JPEG and
 * PNG paths by parent folder name into mGruopMap, and posts SCAN_OK. The handler then builds the
 * folder list with subGroupOfImage, flattens every group into list_all and shows it in the grid.
 * Picking a folder swaps the grid adapter, while the animation callbacks keep lvIsVisable and the
 * list's visibility in step. Results flow from camera (request 1) to crop (request 2) to setResult
 * and finish.
 */
package com.dravinex.zqIcon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravinex.zqIcon.R;
import com.dravinex.zqIcon.utils.ImageBean;
import com.dravinex.zqIcon.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//手机相册类
public class PhotoActivity extends BaseActivity implements OnClickListener ,AnimationListener {
	
	/**
	 * Message code the worker thread sends once mGruopMap is fully built.
	 */
	private static final int SCAN_OK = 1;
	private GridView mGridView;
	private ListView lv;
	private ProgressDialog mProgressDialog;
	//用于分组
	private HashMap<String ,List<String>> mGruopMap = new HashMap<String, List<String>>();
	
	//相册列表的数据，第一项为所有图片，其余每项为一个文件夹（名称、首张图片、图片数量）
	private List<ImageBean> list = new ArrayList<ImageBean>();
	//放置所有图片的集合
	
	private List<String> list_all = new ArrayList<String>();
	
	//gridview的适配器
	private GridViewAdapter gridAdapter;
	
	//listview的适配器
	private ListViewAdapter listAdapter;
	private DisplayMetrics dm;  
	private RelativeLayout photo_file_layout;
    private int screenWidth;  
    //listview是否显示，默认不显示
    private boolean lvIsVisable = false;
    
    

	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage may touch
	 * views; SCAN_OK is queued behind onCreate, so both list listeners are already set when it
	 * runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
 
            super.handleMessage(msg);  
            
            switch (msg.what) {   
            case SCAN_OK:  
                //关闭进度条  
                mProgressDialog.dismiss();  
                // Index 0 of the result is the "所有图片" entry, so folder i sits at index i+1.
                list = subGroupOfImage(mGruopMap);  
                listAdapter =new ListViewAdapter(PhotoActivity.this, list , mGroupListView);
                mGroupListView.setAdapter(listAdapter);  
                
                Log.v("aaaa", String.valueOf(mGruopMap.size()));
                // With 3 folders the list has 4 entries and this loop reads list[1] to list[3];
                // list_all gets each folder's paths in the same map order used to build list.
                for(int i = 0; i < (mGruopMap.size()); i++){
               	  
               	 List<String> tempList =  mGruopMap.get(list.get(i+1).getFolderName());
               	 int j;
               	 for(j=0; j<tempList.size(); j++){
               		 list_all.add(tempList.get(j));
               		 
               		 Log.v("aaaa", tempList.get(j));
               	 }
                }
                               
               
                // true puts the camera cell at grid position 0, which the grid click handler
                // checks together with isHasCamera().
                gridAdapter = new GridViewAdapter(PhotoActivity.this, list_all , mGridView , true,screenWidth); 

            	mGridView.setAdapter(gridAdapter);
            	

                break;  
            }  
        
        }  
        
    };
    
    /**
     * True only while the grid shows list_all; choosing a single folder sets it false.
     */
    private boolean hasCamera = true;//是否显示相机这个item，由listview的点击事件设置
    private Animation animation_down_out;//相册列表的收起动画
    private Animation animation_up_in;//相册列表的弹出动画
    /**
     * Path the camera app is asked to write to; kept in a field because onActivityResult for
     * request 1 reads it back.
     */
    private String theLarge;
    /**
     * Path returned by CropImageActivity and passed on to this activity's caller.
     */
    private String imagePath;
	
	public boolean isHasCamera() {
		return hasCamera;
	}


	public void setHasCamera(boolean hasCamera) {
		this.hasCamera = hasCamera;
	}
	
	private ListView mGroupListView;
	
	

	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_photo);  
        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v("PATH",lvIsVisable+"");
				//如果listview是显示的，就点击隐藏的动画
				if(lvIsVisable){
					// While the folder list is open, a grid tap only closes the list and opens
					// nothing.
					lv.startAnimation(animation_down_out);
				}else{
					//如果是第一项
					if(position == 0 && isHasCamera()){//如果是相机项 ，点击进入相机界面
		                // The target file is built before the availability check, but theLarge is
		                // set only once an app can take the intent.
		                File file = new File(Utils.getSavePath(), Utils.getImageName());
	 	                Uri uri = Uri.fromFile(file);
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						boolean checkAvailable = Utils.isIntentAvailable(PhotoActivity.this, cameraIntent);
						if (!checkAvailable) {
							Toast.makeText(PhotoActivity.this, "没有可以打开相机的应用！", Toast.LENGTH_SHORT).show();
							return;
						}
		                theLarge = file.getPath();
						// EXTRA_OUTPUT makes the camera write the full image to this file, so
						// request 1 needs no data from the result intent.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(cameraIntent, 1);
					}else{//大多数的是选择图库
						Intent intent = new Intent(PhotoActivity.this, CropImageActivity.class);
						// The adapter item is the image path string, which CropImageActivity reads
						// under the "imagePath" key.
						intent.putExtra("imagePath", (String) gridAdapter.getItem(position));
						startActivityForResult(intent, 2);
					}
				}
				
			}  
        });
        
        mGroupListView = (ListView) findViewById(R.id.list);
        //获取屏幕分辨率  
        dm = getResources().getDisplayMetrics();  
        screenWidth = dm.widthPixels;
        // Starts the asynchronous scan; its results arrive through mHandler after onCreate
        // returns.
        getImages();
        
        mGroupListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Marks the tapped row as checked and redraws the list.
				listAdapter.setCheckedItem(position);
				listAdapter.notifyDataSetChanged();
				
				if(lvIsVisable){
					lv.startAnimation(animation_down_out);
				}
				// Row 0 shows every image plus the camera cell; other rows look their folder name
				// up in mGruopMap, whose keys the list entries were built from.
				if(position == 0){//第一项为所有图片，显示相机项
					setHasCamera(true);
					gridAdapter = new GridViewAdapter(PhotoActivity.this, list_all , mGridView , isHasCamera(),screenWidth); 
					mGridView.setAdapter(gridAdapter);
				}else{
					setHasCamera(false);
					List<String> childList = mGruopMap.get(list.get(position).getFolderName());
					gridAdapter = new GridViewAdapter(PhotoActivity.this, childList , mGridView , isHasCamera(),screenWidth); 
					mGridView.setAdapter(gridAdapter);
					
				}
				
				
			} 
        });
        
        // Same R.id.list view as mGroupListView; this reference drives the slide animations and
        // visibility.
        lv = (ListView) findViewById(R.id.list);
        
        photo_file_layout = (RelativeLayout) findViewById(R.id.photo_file_layout);
        photo_file_layout.setOnClickListener(this);
        //加载本地图片的列表的弹出动画
        animation_up_in = AnimationUtils.loadAnimation(this, R.anim.up_slide_in);
        // fillAfter keeps the list in its slid-in position once the animation ends.
        animation_up_in.setFillAfter(true);
        animation_up_in.setAnimationListener(this);
        //加载本地图片的列表的收起动画
        animation_down_out = AnimationUtils.loadAnimation(this, R.anim.down_slide_out);
        // The slide-out does not hold its end state; onAnimationEnd sets the list GONE instead.
        animation_down_out.setFillAfter(false);
        animation_down_out.setAnimationListener(this);
        
        ImageView cancel = (ImageView) findViewById(R.id.photo_cancel);
        cancel.setOnClickListener(this);
    }  
    
    
    /** 
     * 加载图库里面的所有图片 
     */  
    private void getImages(){  
        //显示进度条  
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");  
        
        // mGruopMap is written only on this thread and read on the main thread only after SCAN_OK,
        // so the two never touch it at once.
        new Thread(new Runnable(){  
            @Override  
            public void run() {  
                // Selection matches MIME type image/jpeg or image/png and sorts by DATE_MODIFIED
                // ascending, so each folder's first path is its oldest-modified image.
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 
                ContentResolver mContentResolver = PhotoActivity.this.getContentResolver();  
                  
                //只查询jpeg和png的图片  
                Cursor mCursor = mContentResolver.query(mImageUri, null,  
                        MediaStore.Images.Media.MIME_TYPE + "=? or "   
                                + MediaStore.Images.Media.MIME_TYPE + "=?",  
                        new String[]{"image/jpeg","image/png"},MediaStore.Images.Media.DATE_MODIFIED);
                // A null cursor still sends SCAN_OK, so the progress dialog closes on a grid that
                // holds only the camera item.
                if (mCursor == null){
                	mHandler.sendEmptyMessage(SCAN_OK);
                	return;
                }
                while (mCursor.moveToNext()) {  
                    //获取图片的路径  
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));  
                      
                    //获取该图片的父路径名  
                    // A row with no path, or a path with no folder, is skipped.
                    File parent = path == null ? null : new File(path).getParentFile();
                    if (parent == null) {
                    	continue;
                    }
                    // Groups by the folder's last name only, so /a/Camera and /b/Camera fall into
                    // one "Camera" group.
                    String parentName = parent.getName();  
                      
                    //根据父路径名将图片放入到mGruopMap中  
                    if(!mGruopMap.containsKey(parentName)){  
                    	
                        // First image of a new folder starts that folder's list, so every list in
                        // the map holds at least one path.
                        List<String> chileList = new ArrayList<String>();  
                        chileList.add(path);  
                        mGruopMap.put(parentName, chileList);            
                        
                    }else{  
                        mGruopMap.get(parentName).add(path);  
                    }  
                }  
                //通知Handler扫描图片完成  
                mHandler.sendEmptyMessage(SCAN_OK);  
                // Closed after the map is complete; the handler never reads the cursor.
                mCursor.close();  
                  
            }  
        }).start();  
      
    }
    
	    /** 
	     * 组装相册列表ListView的数据源，因为我们扫描手机的时候将图片信息放在HashMap中， 
	     * 所以需要遍历。 
	     */  
	    private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap){  
	        // An empty map gives null; the handler's loop over mGruopMap.size() then runs zero
	        // times and list_all stays empty.
	        if(mGruopMap.size() == 0){  
	            return null;  
	        }  
	        List<ImageBean> list = new ArrayList<ImageBean>();  
	          
	        Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();  
	          
	        while(it.hasNext()){  
	        	
	            Map.Entry<String, List<String>> entry = it.next();  
	            ImageBean mImageBean = new ImageBean();  
	            String key = entry.getKey();  
	            List<String> value = entry.getValue();  
	              
	            mImageBean.setFolderName(key);  
	            mImageBean.setImageCounts(value.size());  
	            // Safe because each group list is created with one path; this is the folder's
	            // cover image.
	            mImageBean.setTopImagePath(value.get(0));//获取该组的第一张图片  
	                    
	            list.add(mImageBean);  
	           
	        }  
	        // A fresh iterator yields the first folder in map order, whose first image becomes the
	        // cover of the all-images entry.
	        it = mGruopMap.entrySet().iterator();  
	        
	        if(it.hasNext()) //在列表最前面加入"所有图片"项  
            {  
		  	  ImageBean imageBean = new ImageBean();
		  	  imageBean.setFolderName("所有图片");
		  	  imageBean.setTopImagePath(it.next().getValue().get(0));
		  	  // Inserting at 0 shifts every folder up by one: folders A and B give [所有图片, A, B].
		  	  list.add(0, imageBean);
            } 
	        return list;  
	          
	    }  
	    
	    /**
	     * Asks the media scanner to index DCIM on KitKat and later, and also broadcasts
	     * ACTION_MEDIA_MOUNTED for the external storage root.
	     */
	    public void allScan(){
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MediaScannerConnection.scanFile(PhotoActivity.this, new String[]{ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()}, null, null);
			}
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_cancel:
				finish();
				break;

			// The folder bar toggles the list, using lvIsVisable to choose slide-in or slide-out.
			case R.id.photo_file_layout:
	            if(!lvIsVisable){
	            	lv.startAnimation(animation_up_in);
	            }
	            else {
				lv.startAnimation(animation_down_out);
				}
				break;
			}
		}


		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Cancelled or failed results are ignored and the picker stays open.
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 1) {
					Intent intent = new Intent(PhotoActivity.this, CropImageActivity.class);
					intent.putExtra("imagePath", theLarge);
					startActivityForResult(intent, 2);
				}else if(requestCode == 2){
					// Forwards the cropped path to the caller and closes the picker.
					imagePath =  data.getStringExtra("imagePath");
					Intent intent = new Intent();
					intent.putExtra("imagePath", imagePath);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}


		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}


		@Override
		public void onAnimationStart(Animation animation) {
			// Visibility is set before the slide-in so the animation can be seen; the flag flips
			// at the start, so a tap mid-slide already sees the new state.
			if(animation == animation_up_in){
				lv.setVisibility(View.VISIBLE);
				lvIsVisable = true;
			}
            if(animation == animation_down_out){
            	lvIsVisable = false;
    		}
		}


		@Override
		public void onAnimationEnd(Animation animation) {
			// GONE after the slide-out removes the list from layout, since this animation does not
			// fill after.
			if(animation == animation_down_out){
				lv.setVisibility(View.GONE);
			}
		}
}
