/*
 * Holds an IPv4 address with a prefix length, built either from a dotted netmask or from a given
 * length. It prints as "a.b.c.d/len" and can clear the host bits.
 */
package ixveto.william.revssl.misc;

import java.util.Locale;

public class CIDRIP {
    int len;
    String mIp;

    public CIDRIP(String ip, String netmask){

        mIp = ip;

        long nm = getInt(netmask)+0x100000000L;
        int trailing_0 = 0;
        while((nm&1)==0){
            nm>>=1;
            trailing_0++;
        }
        if(nm!=0x1ffffffffL>>trailing_0){
         len=32;
        }
        else {
         len = 32 - trailing_0;
        }

    }

    public CIDRIP(String address, int prefix_length){
        len = prefix_length;
        mIp = address;
    }

    public String toString(){
        return String.format(Locale.ENGLISH,"%s/%d", mIp,len);
    }

    public boolean normalise(){
        long ip = getInt(mIp);
        long mask = 0xffffffffL<<(32-len);
        long norm = ip&mask;
        if(norm!=ip){
            mIp = String.format(Locale.US,"%d.%d.%d.%d",(norm&0xff000000L)>>24, (norm&0x00ff0000L)>>16, (norm&0x0000ff00L)>>8, norm&0x000000ffL);
            return true;
        }
        return false;
    }

    static long getInt(String ipaddr){
        long ret = 0;
        String[] parts = ipaddr.split("\\.");
        // The first octet is parsed as a long so that values of 128 and up stay positive when
        // shifted by 24. Fewer than four dot-separated parts throws.
        ret += (Long.parseLong(parts[0]))<<24;
        ret += (Integer.parseInt(parts[1]))<<16;
        ret += (Integer.parseInt(parts[2]))<<8;
        ret += (Integer.parseInt(parts[3]));
        return ret;
    }

    public long getInt(){
        return getInt(this.mIp);
    }


}
