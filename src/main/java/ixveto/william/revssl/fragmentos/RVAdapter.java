/*
 * Binds each aplicaciones entry to a row with an icon, a name and a checkbox. The list is held by
 * reference, so the row count and the checked flags come from the caller's objects. The checkbox
 * listener is set again on every bind, and it updates both the entry and the shared bypass map at
 * the same time.
 */
package ixveto.william.revssl.fragmentos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.R;

/**
 * Rows of the per-app bypass list. Ticking an app puts its package into cps.byPassApps, unticking
 * takes it out; RutasActivity saves the map when it closes.
 */
public class RVAdapter extends RecyclerView.Adapter<RVAdapter.AppViewHolder> {

    /**
     * Looks up the three row views once per inflated row, so binding a recycled row does not
     * search the view tree again.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icono;
        TextView appname;
        CheckBox checked;

        AppViewHolder(View itemView) {
            super(itemView);
            icono = itemView.findViewById(R.id.imgApp);
            appname = itemView.findViewById(R.id.txtApp);
            checked = itemView.findViewById(R.id.chkApp);
        }
    }

    /**
     * The list is stored, not copied. Flags written by the listener land in the caller's entries,
     * and getItemCount follows the list's current size.
     */
    private List<aplicaciones> apps;

    RVAdapter(List<aplicaciones> apps) {
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aplicacion, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final aplicaciones app = apps.get(position);
        holder.icono.setImageDrawable(app.icono);
        holder.appname.setText(app.appname);
        // A recycled row still holds the listener of the app it showed before.
        holder.checked.setOnCheckedChangeListener(null);
        // Runs while no listener is attached, so restoring a row's saved state never adds to or
        // removes from byPassApps.
        holder.checked.setChecked(app.checked);
        holder.checked.setOnCheckedChangeListener((button, isChecked) -> {
            // Keeping app.checked in step makes the box show the right state when this entry is
            // bound to another row after scrolling.
            app.checked = isChecked;
            if (isChecked) MainActivity.cps.byPassApps.put(app.Paquete, true);
            else MainActivity.cps.byPassApps.remove(app.Paquete);
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
