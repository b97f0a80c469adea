/*
 * Wraps a danmaku view. The constructor stores the view and sets up a parser and display settings.
 * prepareDanmakuXml turns an XML string into loader output, which feeds the parser and then the
 * view. addDanmaku posts single text items timed from the view's clock, and setListener forwards
 * the view's timer and prepared callbacks. release clears the view, context and parser, so it
 * belongs after all other use.
 */
package com.torberel.tvpplayer.app.danmaku;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.torberel.tvpplayer.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import master.flame.danmaku.a.f_2;
import master.flame.danmaku.b.a.a.c_2;
import master.flame.danmaku.b.b.e_2;
import master.flame.danmaku.b.c.a.b_2;
import master.flame.danmaku.b.c.a_2;

/**
 * Function: 弹幕操作类
 */
public class DanmakuHelper {

    Context mContext;
    f_2 mDanmakuView;
    private a_2 mParser;
    private OnDanmukuListener mListener;

    public interface OnDanmukuListener {
        void updateTimer(e_2 timer);

        void prepared();
    }

    public DanmakuHelper(Context context, f_2 danmakuView) {
        mContext = context;
        mDanmakuView = danmakuView;
        init();
    }

    /**
     * mParser is created here and both prepareDanmakuXml and addDanmaku depend on it. A null view
     * is only logged here.
     */
    private void init() {
        if (mDanmakuView == null) {
            LogUtil.e("DanmakuHelper init failed");
        }
        mParser = new b_2();
        master.flame.danmaku.b.b.a.b_2.a.a(2, 3f).a(7);
        mDanmakuView.a(true);
    }

    public void prepareDanmakuXml(String danmakuXmlStr) {
        try {
            // The string is encoded as UTF-8 bytes and read back through an in-memory stream for
            // the loader.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(danmakuXmlStr.getBytes("UTF-8"));
            if ((mDanmakuView != null) && (byteArrayInputStream != null)) {
                master.flame.danmaku.b.a.a_2 loader = c_2.a(c_2.a);
                try {
                    loader.a(byteArrayInputStream);
                } catch (master.flame.danmaku.b.a.b_2 e) {
                    e.printStackTrace();
                }
                master.flame.danmaku.b.c.c_2 result = loader.a();
                mParser.a(result);
                mDanmakuView.a(mParser);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void addDanmaku(String danmakuText) {
        if (!TextUtils.isEmpty(danmakuText)) {
            master.flame.danmaku.b.b.c_2 danmaku = master.flame.danmaku.b.c.b_2.a(1);
            danmaku.b = danmakuText;
            danmaku.k = 5;
            danmaku.l = 1;
            danmaku.s = false;
            // The item is scheduled 1200 after the view's current time, so with the clock at 5000
            // it is set to 6200.
            danmaku.a = mDanmakuView.getCurrentTime() + 1200;
            // Derived from mParser.b().e(): a factor of 1.0 gives 25 × 0.4 = 10, and 1.6 gives 25
            // × 1.0 = 25.
            danmaku.i = 25f * (mParser.b().e() - 0.6f);

            danmaku.d = Color.RED;
            danmaku.g = Color.WHITE;
            danmaku.j = Color.GREEN;

            mDanmakuView.a(danmaku);
        }
    }

    public void setListener(OnDanmukuListener listener) {
        mListener = listener;
        mDanmakuView.setCallback(new master.flame.danmaku.a.c_2.a_2() {
            @Override
            public void updateTimer(e_2 timer) {
                // The null check runs on every callback, so a later null listener simply silences
                // forwarding.
                if (mListener != null) {
                    mListener.updateTimer(timer);
                }
            }

            @Override
            public void prepared() {
                if (mListener != null) {
                    mListener.prepared();
                }
            }
        });
    }

    /**
     * After this the view and parser are null, so addDanmaku and setListener must not be called
     * again; prepareDanmakuXml skips its work when the view is null.
     */
    public void release() {
        if (mDanmakuView != null) {
            mDanmakuView.d();
        }
        mDanmakuView = null;
        mContext = null;
        mParser = null;
    }

}
