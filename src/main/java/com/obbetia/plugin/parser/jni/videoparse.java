/*
 * Binds three native methods from libvideoparse. Its static block runs once, before any instance
 * exists, and picks which copy of the library to load using the stored version and the paths from
 * MyApplication.
 */
package com.obbetia.plugin.parser.jni;

import android.util.Log;

import com.torberel.tvpplayer.MyApplication;

public class videoparse {

    static {
        Log.i("plugin", "videoparse!!!");
        String so_version= MyApplication.getOldVertion();
        String so_path=MyApplication.getSOPath();
        Log.i("plugin", "before load so version:"+so_version+"  path:"+so_path);
        // getOldVertion returns "0" when no version is stored, so an empty or "0" version loads
        // the library through the standard library search path.
        if(so_version.equals("")||so_version.equals("0")){
            Log.i("plugin", "load default so");
            try{
                System.loadLibrary("videoparse");
            }catch (UnsatisfiedLinkError e){
                Log.i("plugin", "load  so exception");
                // Retries with an absolute path to the lib folder beside the app's files
                // directory, as computed by getSODefaultPath.
                String path_str = MyApplication.getSODefaultPath();
                System.load(path_str + "libvideoparse.so");
            }
        }else{
            // A stored version selects the copy under files/lib. A load failure here is not
            // caught, so it surfaces as a class initialization error.
            System.load(so_path + "libvideoparse.so");
        }
        Log.i("plugin", "load so success");
    }

    public native videoinfo getParse(String url);

    public native String getVersion();

    public native void stopParse();

}
