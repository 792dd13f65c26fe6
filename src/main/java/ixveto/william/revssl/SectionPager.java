/*
 * Supplies the four pages of the main pager and keeps the fragment manager in a static field for
 * other code. When the pager asks where a page sits, rmulti and rdirect pages first get setConfig
 * called on them, and then the default position rule applies.
 */
package ixveto.william.revssl;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ixveto.william.revssl.fragmentos.basic;
import ixveto.william.revssl.fragmentos.general;
import ixveto.william.revssl.fragmentos.rdirect;
import ixveto.william.revssl.fragmentos.rmulti;

public class SectionPager extends FragmentPagerAdapter {
    /**
     * Each new pager overwrites this, so it holds the manager passed to the most recent one.
     */
    public static FragmentManager sFm;

    public SectionPager(FragmentManager fm) {
        super(fm);
        sFm = fm;
    }

    @Override
    public int getItemPosition(Object obj)
    {
        if (obj instanceof rmulti) {
            ((rmulti) obj).setConfig();
        }
        if ( obj instanceof rdirect){
            ((rdirect) obj).setConfig();
        }
        return super.getItemPosition(obj);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new general();
            case 1:
                return new basic();
            case 2:
                return new rmulti();
            case 3:
                return new rdirect();
            // Any position above 3 also yields an rdirect page, though getCount keeps positions
            // within 0..3.
            default:
                return new rdirect();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
