/*
 * Captures the current activity window as a JPEG under external storage and tells connected
 * clients where to fetch it. shoot(Activity) picks a name and builds the path. It then grabs the
 * decor view's drawing cache through takeScreenShot, crops off the status bar, writes the image
 * with saveToFile and returns the name. notifyPhone then sends a screenshot command whose JSON
 * carries an HTTP URL on this device's IP and the local HTTP server's port, with that name in the
 * query.
 */
package com.torberel.tvpplayer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.torberel.tvpplayer.app.httpserver.SkyHttpServer;
import com.torberel.tvpplayer.app.service.CmdDef;
import com.torberel.tvpplayer.app.service.TVPDECenter;
import com.torberel.tvpplayer.common.device.TVPDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenShot {
	/**
	 * Appended directly to the storage root path, so it needs both its leading and trailing
	 * slashes.
	 */
	public static String PATH = "/obbetia/";

	public static interface IScreenshot{
		void screenShot();
	}
	/**
	 * Returns the bare file name rather than the full path, which is the form notifyPhone puts
	 * into the URL.
	 */
	public static String shoot(Activity a) {
		String name = generateName();
		String path = getPath(name);
		shoot(a, path);
		LogUtil.i("dvlee","screenshot save : "+path);
		return name;
	}

	public static String getPath(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()+PATH + name;
	}

	public static void shoot(Activity a, String path) {
		ScreenShot.saveToFile(ScreenShot.takeScreenShot(a), path);
	}

	public static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// The drawing cache must be enabled and built before getDrawingCache returns the rendered
		// window.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The top offset of the visible display frame is taken as the status bar height and cut
		// from the top of the capture.
		int statusBarHeight = frame.top;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		// 去掉标题栏
		Bitmap b;
		// Screens wider than 1920 pixels are scaled to 40 percent, e.g. 3840x2160 with no status
		// bar becomes 1536x864.
		if(width > 1920)
		{
			Matrix matrix = new Matrix();
			//压缩bitmap为正常图片大小
			matrix.postScale(0.4f, 0.4f);
			b = Bitmap.createBitmap(b1, 0, statusBarHeight, width,
					height - statusBarHeight,matrix,false);
		}
		else
		{
			b = Bitmap.createBitmap(b1, 0, statusBarHeight, width,
					height - statusBarHeight);
		}

		// Releases the cache once the cropped bitmap has been made.
		view.destroyDrawingCache();
		return b;
	}

	public static void saveToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		if(file != null){
			File parent = file.getParentFile();
			// Creates missing parent directories so the first screenshot can be written.
			if(!parent.exists()){
				parent.mkdirs();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}  

			try {
				// If the file could not be opened, nothing is written.
				if (out != null) {
					// Quality is 70 for widths of 1920 or more, otherwise 100; a 1920-wide screen
					// is not scaled but gets 70, while a 3840-wide one scaled to 1536 gets 100.
					if(bitmap.getWidth() >= 1920)
					{
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
					}
					else
					{
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					}

				}
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static String generateName() {
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
		df.format(now);
		// Every call returns the same name, so each new shot replaces the previous file at that
		// path.
		return "screenshot.jpg";
	}

	public static void notifyPhone(Context context, String name) {
		JSONObject params = new JSONObject();
		// The URL points at this device's own HTTP server, with the device IP, the server port and
		// the given file name as the name query value.
		params.put("path", "http://" + TVPDevice.getInstance(context).getIp() + ":"
				+ SkyHttpServer.getInstance(context).getPort() + "/screenshot?name=" + name);
		TVPDECenter.getInstance().notifyCmd(CmdDef.SKY_COMMAND_SCREENSHOT, params.toString());
	}
}
