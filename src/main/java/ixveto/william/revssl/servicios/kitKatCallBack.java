/*
 * Lets Garlelio keep a socket out of the tunnel by passing its descriptor, narrowed to int, to
 * VpnService.protect.
 */
package ixveto.william.revssl.servicios;

import android.net.VpnService;

import garlelio.Lock;

public class kitKatCallBack implements Lock {

    private VpnService ctx;

    public kitKatCallBack(VpnService ctx) {
        this.ctx = ctx;
    }


    @Override
    public void protect(long sock) {
        ctx.protect((int) sock);
    }
}
