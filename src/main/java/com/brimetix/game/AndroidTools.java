/*
 * A bridge for a Unity game on Android: it checks and copies assets, installs APKs, shows dialogs,
 * and reads storage, version and battery data. Most methods work through mActivity. Init sets it,
 * and several methods fill it from UnityPlayer.currentActivity when it is null. DataExist,
 * FileExist, FileExistEx, CopyFile, InstallApk and ShowProgressDialog need it set already. Dialog
 * work is posted to the UI thread, and button presses report back through UnitySendMessage with a
 * "Object:Method[:arg]" string. Bulk copying is a sequence of calls: BeginCopyDataFiles fills
 * mCopyFiles, CopyAFile(String) copies one entry per call and advances mCurrCopy, and
 * EndCopyDataFile resets both.
 */
package com.brimetix.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AndroidTools{
	String errorString;
	private Activity mActivity;
	
	
	/**
	 * Call this before any method that uses mActivity without filling it itself. A false return
	 * leaves mActivity null.
	 */
	public boolean Init()
	{
		mActivity = UnityPlayer.currentActivity;
		if(mActivity == null)
		{
			Log.d("Unity", "mActivity == null");
			return false;
		}
		return true;
	}
	
	/**
	 * Example: 1000 available blocks of 4096 bytes give 4,096,000 bytes.
	 */
	private long GetSDFreeSize(String path){
        // 取得指定路径所在文件系统的状态
        StatFs sf = new StatFs(path);
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        // 返回SD卡空闲大小，单位Byte
        return (freeBlocks * blockSize);
    }
	
	//检查assets指定路径下是否有内容
		public boolean DataExist(String path)
		{
			Log.d("Unity", "check data" + path);
			try
				{
					String []entries = mActivity.getResources().getAssets().list(path);
					// Returns true only when list returns at least one name under path.
					return entries.length != 0;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					return false;
				}
		}
		
		public boolean FileExistEx(String path)
		{
			try
				{
					// True exactly when open succeeds, and any IOException means false. The stream
					// is opened only to test and is closed at once. GetDataFiles relies on this to
					// tell files from folders.
					InputStream str = mActivity.getResources().getAssets().open(path);
					str.close();
					return true;
				}
				catch(IOException e)
				{
					return false;
				}
		}
		
		public boolean FileExist(String path)
		{
			try
				{
					// True when the parent folder lists the path's last name.
					int cut = path.lastIndexOf('/');
					// Example: "a/b.txt" gives cut 1, lists "a" and looks for "b.txt". "b.txt"
					// gives cut -1, lists the root "" and looks for the whole path, since
					// substring(0) is the full string.
					String []entries = mActivity.getResources().getAssets().list(cut < 0 ? "" : path.substring(0, cut));
					if(entries == null)
						return false;
					boolean bSuc = false;
					for(int i = 0; i < entries.length; ++i)
					{
						if(entries[i] != null)
						{
							if(entries[i].equals(path.substring(cut + 1)))
							{
								bSuc = true;
								break;
							}
						}
					}
					return bSuc;
				} 
				catch (IOException e) 
				{
					return false;
				}
		}

		/**
		 * Errors are logged, and false tells the caller the copy failed. Reads in 1
		 * MiB chunks.
		 */
		private boolean CopyFile(String source, String dest)
	    {
	        try
	        {
	            // The destination is created or truncated before the asset is opened. Its parent
	            // folder must already exist, or this throws and the method returns false.
	            FileOutputStream fos = new FileOutputStream(dest);
	
	            byte[] buf = new byte[1024*1024];
	            InputStream is = mActivity.getResources().getAssets().open(source);
	            int i = 0;
	            // A read result of 0 or -1 ends the loop. Each chunk writes only the i bytes just
	            // read.
	            while ((i = is.read(buf)) > 0)
	            {
	                fos.write(buf, 0, i);
	            }
	            is.close();
	            fos.close();
	            return true;
	        }
	        catch (Exception e)
	        {
	        	Log.d("Unity", e.toString());
	        	return false;
	        }
	    }
		
		public void InstallApk(String Path)
		{
		// Hands the file to the system as a package archive. Unlike InstallApp, this adds
		// FLAG_ACTIVITY_NEW_TASK and does not fill mActivity when it is null.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		File apkFile = new File(Path);// Path:更新包存放的路径；

		intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");

		mActivity.startActivity(intent);
		}
		
		String mTitleInfo;
		String mMessageInfo;
		String mPositiveButton;
		/**
		 * Holds only the most recently shown dialog. It is set and cleared inside UI-thread
		 * runnables, so a new show replaces the reference to an earlier dialog.
		 */
		ProgressDialog mProgressDialog = null;
		/**
		 * Does nothing when mActivity is null, so Init must have succeeded first.
		 */
		public void ShowProgressDialog(String titleInfo, String messageInfo)
		{
			if(mActivity != null)
			{
				// The dialog is created later on the UI thread. A cancel is queued on the same
				// thread, so it runs after the dialog exists.
				mActivity.runOnUiThread(new Runnable() { 
			         @Override 
			         public void run() { 
			        	//实例化
				        mProgressDialog = new ProgressDialog(UnityPlayer.currentActivity);
				        //设置进度条风格，风格为圆形，旋转的
				        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				        //设置ProgressDialog 标题
				        mProgressDialog.setTitle(titleInfo);
				        //设置ProgressDialog 提示信息
				        mProgressDialog.setMessage(messageInfo);
				        //设置ProgressDialog的进度条是否不明确
				        mProgressDialog.setIndeterminate(false);
				        //设置ProgressDialog 是否可以按退回按键取消
				        mProgressDialog.setCancelable(false);
				        //设置点击进度对话框外的区域对话框不消失
				        mProgressDialog.setCanceledOnTouchOutside(false);
				        //让ProgressDialog显示
				        mProgressDialog.show();
			         } 
			      }); 
			}
		}
		
		/**
		 * With no mActivity the cancel runs on the caller's thread. The null check makes a second
		 * call, or a call with no dialog, a no-op.
		 */
		public void CancleProgressDialog()
		{
			Runnable cancelTask = new Runnable() {
				@Override
				public void run() {
			 if(mProgressDialog != null)
		     {
		          mProgressDialog.cancel();
		          mProgressDialog = null;
		     }
				}
			};
			if(mActivity != null)
				mActivity.runOnUiThread(cancelTask);
			else
				cancelTask.run();
		}
		
		//提示信息
		public void Mess(String title,String message,String titleButton,final String delegate)
		{
			// Re-reads the current Unity activity on every call. mActivity is therefore refreshed
			// here even after Init.
			mActivity = UnityPlayer.currentActivity;
			if(mActivity != null)
			{
				mActivity.runOnUiThread(new Runnable() {  
			        @Override 
			        public void run() { 	
			        	AlertDialog.Builder builder  = new AlertDialog.Builder(mActivity);
			        	if(builder == null)
			        			return;
			        	DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {  
				     				@Override  
				     				public void onClick(DialogInterface arg0, int arg1) {  
				     						if(delegate!=null)
				     						{
				     							// Example: "Game:OnOk" sends OnOk to Game with an
				     							// empty argument, and "Game:OnOk:yes:no" sends "yes"
				     							// and ignores the rest. A delegate with no colon
				     							// sends nothing, and neither does a null delegate.
				     							String[] slices = delegate.split(":");
				     							if (slices.length == 2)
				     								UnityPlayer.UnitySendMessage(slices[0], slices[1], "");
				     							else if (slices.length >= 3)
				     								UnityPlayer.UnitySendMessage(slices[0], slices[1], slices[2]);
				     						}
				     				}  
			        			};
			        	if(btnListener == null) 
			        		return;
				     	AlertDialog.Builder build = builder.setTitle(title).
			        				setMessage(message).
			        				setPositiveButton(titleButton, btnListener).
			        				setPositiveButton(titleButton, btnListener);
				     	if(build == null)
					    {
							 		return;
					    }
				     	AlertDialog dialog=build.show();    
				     	// Taps outside the dialog do not close it, so the user has to use the
				     	// button.
				     	if(dialog!=null)
				     		dialog.setCanceledOnTouchOutside(false); 
		    		}    
	            });
			}
		}
		
		//提示信息
		public void MessDoubleButton(String title,String message,String positiveButton, String negativeButton,final String delFun, final String otherFun)
		{
			// Like Mess, but the positive button sends delFun and the negative button sends
			// otherFun, each in the same colon-separated form.
			mActivity = UnityPlayer.currentActivity;
			if(mActivity == null)
				return;
			mActivity.runOnUiThread(new Runnable() {  
		        @Override 
		        public void run() { 	
		        	DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {  
			     				@Override  
			     				public void onClick(DialogInterface arg0, int arg1) {  
									if(delFun!=null)
				     				{
				     					String[] slices = delFun.split(":");
					     				if (slices.length == 2)
					     					UnityPlayer.UnitySendMessage(slices[0], slices[1], "");
				     					else if (slices.length >= 3)
				     						UnityPlayer.UnitySendMessage(slices[0], slices[1], slices[2]);
				     				}
			     				}  
			        };
			        
			        DialogInterface.OnClickListener btnListener2 = new DialogInterface.OnClickListener() {  
			     		@Override  
			     		public void onClick(DialogInterface arg0, int arg1) {  
								if( otherFun != null )
			     				{
									String[] slices = otherFun.split(":");
									if (slices.length == 2)
										UnityPlayer.UnitySendMessage(slices[0], slices[1], "");
									else if (slices.length >= 3)
										UnityPlayer.UnitySendMessage(slices[0], slices[1], slices[2]);
			     				}
			     		}  
		     		};
			        	
			    if(btnListener == null || btnListener2 == null) 
			        return;
			    AlertDialog.Builder build = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message).setPositiveButton(positiveButton,btnListener).setNegativeButton(negativeButton,btnListener2);
			    if(build == null)
				{
						  		return;
				}
				     	AlertDialog dialog=build.show(); 
				     	// Taps outside the dialog do not dismiss it, so the user has to pick one
				     	// of the two buttons.
				     	if(dialog!=null)
				     		dialog.setCanceledOnTouchOutside(false); 
		    }    
		    });
			
		}
		
		
		//拷贝整个目录文件
		public void CopyAssets(String oldPath,String newPath) 
		{
			// Copies the asset folder oldPath, with an empty string meaning the root, into newPath
			// recursively. Existing target files are replaced.
			if(mActivity == null)
				mActivity = UnityPlayer.currentActivity;
			String fileNames[];
		    try 
		    {
		    	fileNames = mActivity.getResources().getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
		    }
		    catch (IOException e)
		    {
		        // An unreadable source folder is reported in a dialog, and nothing is copied.
		        Mess("错误","目录不存在","确定",null);
		        return;
		    }
		    //目标文件夹
		    File file = new File(newPath);
		    if(!file.exists())
		        file.mkdirs();
		    //遍历目录内容，文件直接拷贝，文件夹递归
		    for (int i = 0; i < fileNames.length; i++) 
		    {
		        try
		        {
		            String thisFileName = fileNames[i];
		            // A name with a dot is copied as a file, and any other name is treated as a
		            // folder and recursed into.
		            if (thisFileName.contains("."))// 不包含点的为目录，首先判断是否是文件，是的话继续判断，不是递归copy，判断问题可能对某些文件夹取名名字有要求
		            { 
		                //获取这个文件存放的路径，举例，在Android\data\包名\Files\文件
		                File file1 = new File(file, thisFileName);
		                // The old file is deleted first, and FileOutputStream then writes a new
		                // one from scratch.
		                if (file1.exists())
		                	file1.delete();
		                InputStream fin;
		                if (oldPath.length() != 0) 
		    	    	{
		                	fin = mActivity.getResources().getAssets().open(oldPath + "/" + thisFileName);//递归先补全路径
		    	    	}
		    	    	else 
		    	    	{
		    	    		fin = mActivity.getResources().getAssets().open(thisFileName);
		    	    	}
		                OutputStream fou = new FileOutputStream(file1); 
			            byte[] buffer = new byte[1024]; 
			            int i2 = 0; 
			            while ((i2 = fin.read(buffer)) > 0) 
			            { 
			            	fou.write(buffer, 0, i2); 
			            }
			            fin.close(); 
			            fou.close(); 
		            } 
		            else 
		            { 
		                String temp;
		                // At the root, newPath is joined without a separator, so it must end in
		                // one. Example: CopyAssets("", "/x/") with entry "data" recurses as
		                // CopyAssets("data", "/x/data/"). Its file "a.bin" is then read from
		                // "data/a.bin" and written to /x/data/a.bin.
		                if (oldPath.length() == 0)
		                {
		                	temp = thisFileName;
		                	CopyAssets(temp, newPath + thisFileName + "/");
		                } 
		                else 
		                {
		                	temp = oldPath + "/" + thisFileName; 
		                	CopyAssets(temp, newPath + "/" + thisFileName + "/");//递归調用
		                } 
		            } 
		        } 
		        catch (FileNotFoundException e) 
		        {
		        	Mess("错误",e.toString(),"确定",null);
		            e.printStackTrace();
		        } 
		        catch (IOException e) 
		        {
		        	Mess("错误",e.toString(),"确定",null);
		        	e.printStackTrace();
		        }
		    }
		}
		 
		 //获取SD卡剩余空间
		 public long GetInstallAssetsSDCardSize()
		 {
			 long mCopyTargetSize = 0;
			 // Returns 0 when external storage is not mounted, so 0 may also mean the storage is
			 // unavailable.
			 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
				 mCopyTargetSize = GetSDFreeSize(Environment.getExternalStorageDirectory().getPath());
			 return mCopyTargetSize;
		 }
		 
		 
		 //打开指定网址
		public void OpenUrl(String url)
		{
			// Uses UnityPlayer.currentActivity directly and never touches mActivity.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			UnityPlayer.currentActivity.startActivity(intent);
		}
		
		//获取apk标识
		public String GetBundleId()
		{
			if(mActivity == null)
				mActivity = UnityPlayer.currentActivity;
			return mActivity.getPackageName();
		}
		//获取apk版本
		public String GetBundleVersion()
		{
			if(mActivity == null)
				mActivity = UnityPlayer.currentActivity;
			try
			{
				String packageName = mActivity.getPackageName();
				PackageInfo packageInfo = 	mActivity.getPackageManager().getPackageInfo(packageName, 0);
				String strVersionName = packageInfo.versionName;
				return strVersionName;
		    }
			catch(Exception e)
			{
			     e.printStackTrace();
				 // An empty string means the package info could not be read.
				 return "";
		    }
		}
		
		//获取SD卡可读写路径
		public String GetSDCardPath()
		{
			String SDStatus = Environment.getExternalStorageState();
			boolean exist = SDStatus.equals(Environment.MEDIA_MOUNTED);
			// An empty string tells the caller that external storage is not mounted.
			if(!exist) //SD卡不可用
				return "";
			else //SD卡可用 
			{
				File sdCardDir = Environment.getExternalStorageDirectory();
				return  sdCardDir.getPath();
			}
		}
	
		//安装指定路径下的安装包
		public void InstallApp(String strPath)
		{
			if(mActivity == null)
				mActivity = UnityPlayer.currentActivity;
	    	Intent intent = new Intent();  
	    	intent.setAction(Intent.ACTION_VIEW);  
	    	intent.setDataAndType(Uri.fromFile(new File(strPath)),  
	    	"application/vnd.android.package-archive");  
	    	mActivity.startActivity(intent); 
		}
		
		
		String errorInfoStrings[] = {"","SD卡无法访问!","创建文件夹失败!","创建游戏数据失败!","手机SD卡空间不足!"};
		
		StringBuffer strBuffer = new StringBuffer(100);
	
		//开始拷贝资源文件到外部存储
		List<String> mCopyFiles = new ArrayList<String>(128);
		List<String> mCopyFolders = new ArrayList<String>(128);
		/**
		 * The index in mCopyFiles of the next file that CopyAFile(String) copies.
		 * BeginCopyDataFiles clears the list but does not reset this index, so EndCopyDataFile
		 * must run between rounds.
		 */
		int mCurrCopy = 0;
		
		//开始拷贝assets下文件夹
		public int BeginCopyDataFiles(String strFolder)
		{
			mCopyFiles.clear();
			return GetDataFiles(strFolder);
		}
		
			/**
			 * Appends to mCopyFiles without clearing it, so calling this directly adds to the
			 * current list. Example: root "" holds "a.txt" and folder "d" with "b.txt". This
			 * queues "a.txt" and "d/b.txt" and returns 2.
			 */
			public int GetDataFiles(String strPath)
			{
				if(mActivity == null)
					mActivity = UnityPlayer.currentActivity;
				int iFileNum = 0;
				try
				{
					String []fileLst = mActivity.getResources().getAssets().list(strPath);
					if(fileLst.length > 0)
					{
						for(int i=0;i<fileLst.length;++i)
						{
							String strItem = fileLst[i];
							if(strPath.length() > 0)
							{
								if(FileExistEx(strPath + "/" + strItem))
								{
									mCopyFiles.add(strPath + "/" + strItem);
									iFileNum++;
								}
								else
								{
									iFileNum += GetDataFiles(strPath + "/" + strItem);
								}
							}
							else
							{
								if(FileExistEx(strItem))
								{
									mCopyFiles.add(strItem);
									iFileNum++;
								}
								else
								{
									iFileNum += GetDataFiles(strItem);
								}
							}
								
						}
						return iFileNum;
					}
					else
					{
						// A path whose listing is empty is queued as a single file and counted as
						// 1.
						mCopyFiles.add(strPath);
						return 1;
					}
				} 
				catch (IOException e) 
				{
					Log.d("Unity", "search error..." + e.toString());
					// A listing failure shows a dialog and returns 0. It adds nothing in this
					// call, though entries from deeper calls stay queued.
					Mess("错误","路径出错","确定",null);
					
				}
				return 0;
			}
			
		public String[] GetFolderFiles(String strPath)
		{
			if(mActivity == null)
				mActivity = UnityPlayer.currentActivity;
			try
				{
					String []fileLst = mActivity.getResources().getAssets().list(strPath);
					return fileLst;
				}
				catch(IOException e)
				{
					Mess("错误","路径出错","确定",null);
				}
				// A null return means the listing failed, and the error dialog has already been
				// requested.
				return null;
		}
				
		public String GetNeedCopyFileName(int i)
		{
			// Out-of-range indexes at or past the end give "". i must not be negative.
			if(mCopyFiles.size() <= i)
				return "";
			else
				return mCopyFiles.get(i);
		}
		
		public void CopyAFile(String source,String target)
		{
			if(mActivity == null)
				mActivity = UnityPlayer.currentActivity;
			try
			{
					// target needs a parent folder in its path, because getParentFile is used
					// without a null check. Errors are only logged, and the caller gets no result.
					File targetFile = new File(target);
					if (targetFile.exists())
						targetFile.delete();

					File targetDir = targetFile.getParentFile();
					// Creates any missing folders, so the copy works into a fresh tree, unlike
					// CopyFile.
					if(!targetDir.exists())
						targetDir.mkdirs();
					InputStream fin = mActivity.getResources().getAssets().open(source);
					OutputStream fou = new FileOutputStream(targetFile); 
		            byte[] buffer = new byte[1024]; 
		            int i2 = 0;
		            while ((i2 = fin.read(buffer)) > 0) 
		            { 
		            	fou.write(buffer, 0, i2); 
		            }
		            fin.close(); 
		            fou.close(); 
				} 
				catch (IOException e) 
				{
					Log.d("Unity", e.toString());
				} 
		}
		
		//拷贝一个文件
		public int CopyAFile(String strInstallPath)
		{
			// The asset path is appended to strInstallPath as is, so strInstallPath needs a
			// trailing separator. Returns 0 if the copy failed, and throws once mCurrCopy
			// passes the end.
			boolean copied = CopyFile(mCopyFiles.get(mCurrCopy),strInstallPath + mCopyFiles.get(mCurrCopy));
			mCurrCopy++;
			return copied ? 1 : 0;
		}
		
		public void EndCopyDataFile()
		{
			// After this, the copy lists are empty and the index is back at the start, so
			// BeginCopyDataFiles can begin a new round.
			mCopyFiles.clear();
			mCopyFolders.clear();
			mCurrCopy = 0;
		}
		
		public float GetBatteryLevel()
		{
			try
			{
				if(mActivity == null)
					mActivity = UnityPlayer.currentActivity;
				IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// A null receiver only reads the sticky battery intent and registers nothing.
				Intent batteryStatus = mActivity.registerReceiver(null, ifilter);
				if(batteryStatus != null)
				{
					int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
					// A level or scale of 0 falls through to -1, so an empty reading looks the
					// same as a failure. Example: level 45 of scale 100 gives 0.45.
					if(level>0&&scale>0)
					{
						float batteryLevel = level / (float)scale;
						return batteryLevel;
					}
				}
			}
			catch(Exception e)
			{
				Log.d("Unity", e.toString());
			}			
			return -1;
		}
}
