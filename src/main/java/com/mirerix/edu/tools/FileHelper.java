/*
 * Provides static helpers for files under a fixed folder on external storage: creating its
 * subfolders, appending bytes to files, reading text, deleting files and folder trees, and
 * downloading a file over HTTP while reporting progress to a Handler. Most name-based helpers
 * (createFile, the name-based writeFile, getLocalFileSize, getProgress) resolve names against
 * DOWNLOADPATH. makeDir is expected to run before these, because createFile does not create
 * missing parent folders. Failures are logged rather than thrown, and are reported as return
 * codes, empty results or false.
 */
package com.mirerix.edu.tools;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class FileHelper {
	private static final String TAG = "FileHelper";
	private static final String EMPTY = "";
	/**
	 * Return codes of writeFile: NONE when there were no bytes to write, ERROR when writing
	 * failed.
	 */
	public static final int NONE = 0;
	static private final int SDCARD_SYSTEM = 4;
	public static final int ERROR = -1;
	/**
	 * The path constants are built once, when the class loads, from the external storage
	 * directory. Each ends with a separator, so file names are appended directly.
	 */
	public static final String INSTALLPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CloudMeeting/";
	public static final String MTINFOPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CloudMeeting/MTinfo/";
	public static final String DOWNLOADPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CloudMeeting/DownLoad/";

	public static final String CACHEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CloudMeeting/Cache/";

	public static final String SDCARDROOT = "/sdcard/";

	private FileHelper() {
	}

	/**
	 * The result only reflects the last mkdirs call that actually ran, so it is false when every
	 * folder already exists, even though nothing failed.
	 */
	public static boolean makeDir() {
		boolean b = false;
		File fa = new File(INSTALLPATH);
		if (!isFileExist(fa)) {
			b = fa.mkdirs();
		}
		File fa2 = new File(DOWNLOADPATH);
		if (!isFileExist(fa2)) {
			b = fa2.mkdirs();
		}
		File fa3 = new File(MTINFOPATH);
		if (!isFileExist(fa3)) {
			b = fa3.mkdirs();
		}
		File fa4 = new File(CACHEPATH);
		if (!isFileExist(fa4)) {
			b = fa4.mkdirs();
		}
		return b;
	}

	/**
	 * Returns false both when creation fails and when the folder already exists.
	 */
	public static boolean makeWidgetDir(String sPathName) {
		String filePath = INSTALLPATH + sPathName + "/";
		File fa = new File(filePath);
		if (!isFileExist(fa)) {
			return fa.mkdirs();
		}
		return false;
	}

	/**
	 * 在SD卡上创建一个文件
	 * 
	 * @param fileName
	 *            创建文件名称
	 * @return 创建后文件
	 */
	public static File createFile(String fileName) {
		File file = new File(DOWNLOADPATH + fileName);
		Log.i(TAG, "" + file.getPath());
		// If createNewFile fails, the error is logged and the File is still returned, so callers
		// must not assume the file now exists.
		if (!isFileExist(file)) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "" + e);
			}
		}
		return file;
	}

	/**
	 * 
	 * @param bytes
	 * @param fileName
	 * @return 写入字节数 -1为失败 0为数据为空
	 */
	public static int writeFile(byte[] bytes, String fileName) {
		int b = NONE;
		if (bytes != null) {
			RandomAccessFile rAccessFile = null;
			try {
				// Seeking to the current length turns every write into an append, so repeated
				// calls with the same name build the file up chunk by chunk.
				rAccessFile = new RandomAccessFile(createFile(fileName), "rw");
				rAccessFile.seek(rAccessFile.length());
				rAccessFile.write(bytes);
				b = bytes.length;
			} catch (IOException e) {
				Log.e(TAG, "" + e);
				// checkSD is called here for its free-space check only; the method still returns
				// ERROR whatever checkSD reports.
				checkSD(bytes);
				b = ERROR;
			} finally {
				if (rAccessFile != null) {
					try {
						rAccessFile.close();
					} catch (IOException e) {
						Log.e(TAG, "" + e);
					}
				}
			}
		}
		return b;
	}

	/**
	 * 
	 * @param rAccessFile
	 * @param bytes
	 * @return 写入字节数 -1为失败 0为数据为空
	 */
	public static int writeFile(RandomAccessFile rAccessFile, byte[] bytes) {
		int b = NONE;
		if (bytes != null) {
			// A null file counts as a failure only when there is data to write; null bytes return
			// NONE before the file is looked at.
			if (rAccessFile == null) {
				checkSD(bytes);
				return ERROR;
			}
			try {
				rAccessFile.seek(rAccessFile.length());
				rAccessFile.write(bytes);
				b = bytes.length;
			} catch (IOException e) {
				Log.e(TAG, "" + e);
				checkSD(bytes);
				return ERROR;
			}
		}
		return b;
	}

	/**
	 * Synchronized on the class, so only one readFile runs at a time. readLine strips line breaks,
	 * so lines are joined with no separator. On an IOException the text read so far is returned,
	 * which may be empty.
	 */
	public synchronized static String readFile(String filePath) {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					filePath)));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, "" + e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e);
				}
			}
		}
		return sb.toString();
	}

	public static boolean isFileExist(File file) {
		return file.exists();
	}

	/**
	 * A path that does not exist counts as successfully deleted and returns true.
	 */
	public static boolean deleteFile(String filePath) {
		boolean flag = false;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				flag = file.delete();
			} else {
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 删除文件夹以及目录下的文件
	 * 
	 * @param filePath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String filePath) {
		boolean flag = false;
		try {
			// 如果dir不以文件分隔符结尾，自动添加文件分隔符
			if (!filePath.endsWith(File.separator)) {
				filePath = filePath + File.separator;
			}
			File dirFile = new File(filePath);
			// 如果dir对应的文件不存在，或者不是一个目录，则退出
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				return false;
			}
			flag = true;
			File[] files = dirFile.listFiles();
			// 删除文件夹下的所有文件(包括子目录)
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
				// 删除子目录
				else {
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
			}
			if (!flag)
				return false;
			// 删除当前目录
			if (dirFile.delete()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e("ERROR", "清除图片缓存出错.");
			return false;
		}
	}

	/**
	 * 获取文件已下载百分比数
	 * 
	 * @param filepath
	 * @param totalSize
	 */
	public static int getProgress(String filepath, long totalSize) {
		int iProgress = 0;
		if (totalSize != 0) {
			long lSize = getLocalFileSize(filepath);
			iProgress = (int) (lSize * 100L / totalSize);
		}
		return iProgress;
	}

	public static long getLocalFileSize(String filepath) {
		// The name is resolved under DOWNLOADPATH, and createFile makes an empty file if none
		// exists. A file not yet downloaded therefore reports size 0 and is left behind.
		File file = createFile(filepath);// 创建文件
		long size = 0L;
		if (isFileExist(file)) {
			size = file.length();
		}
		return size;
	}

	public static List<String> loadDataBaseInit(Context context) {
		List<String> databaseInitInfo = new ArrayList<String>(150);
		BufferedReader br = null;
		Reader reader = null;
		InputStream is = null;
		try {
			is = context.getAssets().open("database_init.properties");
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			String line = br.readLine();
			while (line != null) {
				// Blank or whitespace-only lines are skipped. Other lines are kept untrimmed, in
				// file order.
				if (!line.trim().equals(""))
					databaseInitInfo.add(line);
				line = br.readLine();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e);
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e);
				}
			}
		}
		return databaseInitInfo;
	}

	/**
	 * 判断SD卡上的空闲空间 是否大于写入文件所需预留空间
	 * 
	 * @param bytes
	 * @return -1为False 0为 没有SD卡 1为正常
	 */
	public static int checkSD(byte[] bytes) {
		int iRet = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断SD卡上是否有足够的空间存储
			// 如果存储的文件大小超过SD卡
			if (bytes.length >= getFreeSD()) {
				iRet = -1;
			} else {
				iRet = 1;
			}
		}
		return iRet;
	}

	public static long getFreeSD() {
		// 取得sdcard文件路径
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getAbsolutePath());

		// 获取block的SIZE
		long blockSize = statFs.getBlockSize();

		// 获取可用BLOCK数量
		long totalBlocks = statFs.getAvailableBlocks();

		// 空闲空间大小
		return blockSize * (totalBlocks - SDCARD_SYSTEM);
	}

	/**
	 * 新软件下载
	 * 
	 * @param address
	 *            软件下载链接
	 * @param storePath
	 *            文件存放目录
	 * @param fileName
	 *            文件名称
	 * @param handler
	 *            接收下载进度
	 */
	public static void downLoadUpdate(String address, String storePath,
			String fileName, Handler handler) {
		InputStream is = null;
		FileOutputStream fOut = null;
		boolean created = false;
		try {
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length. The progress
			// calculation below then reports 0.
			int fileTotalSize = conn.getContentLength();// 获取文件总大小，为进度条做准备
			File file = new File(storePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// storePath is joined directly to fileName, so it must end with a separator. If the
			// target already exists, nothing is downloaded and no progress message is sent.
			File apkFile = new File(storePath + fileName);
			if (!apkFile.exists()) {
				apkFile.createNewFile();
				created = true;
				fOut = new FileOutputStream(apkFile);
				byte[] bt = new byte[512];
				int len = 0;
				int currSize = 0;
				while ((len = is.read(bt)) != -1) {
					fOut.write(bt, 0, len);
					currSize += len;
					fOut.flush();
					// currSize is widened to long before multiplying, so large downloads do not
					// overflow int. For example, 1536 bytes out of 3072 gives "50%".
					int progress = fileTotalSize > 0 ? (int) (currSize * 100L / fileTotalSize) : 0;
					Message msg = new Message();
					msg.obj = progress + "%";
					// Each chunk of up to 512 bytes posts one message with what 10000 and a
					// percentage string. The handler receives these on its own looper, not on this
					// download thread.
					msg.what = 10000;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "软件下载失败!");
			// Only a file created in this call is removed after a failure, so a file that existed
			// before is never deleted here.
			if (created) {
				File downFile = new File(storePath + fileName);
				downFile.delete();
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "文件流关闭失败");
			}
		}
	}

	public static File write2SDFromInput(String storePath, String fileName,
			InputStream is) {
		return null;
	}
}
