package ixveto.william.revssl.misc;

import android.content.Context;

import ixveto.william.revssl.Mensaje;

import org.greenrobot.eventbus.EventBus;

import garlelio.Igoandroid;

/**
 * Logger registered with Garlelio. The core's lines reach the General page as Mensaje events:
 * errors as code 1 (disconnected, with a log line), everything else as code 777 (debug text).
 */
public class proxyGo implements Igoandroid {
    public proxyGo(Context ctx) {
    }

    @Override
    public void errorLog(String message) {
        EventBus.getDefault().post(new Mensaje(1, message, false));
    }

    @Override
    public void customLog(String message) {
        EventBus.getDefault().post(new Mensaje(777, message, false));
    }
}
