/*
 * Binds a list of server models to card rows in a RecyclerView. Each row shows the location, the
 * expiration and a flag image loaded from the model's Flag string. Tapping a card builds an ad
 * dialog for that server's key, wraps it in a progress dialog, dismisses the server-list dialog
 * held by the model and starts the progress dialog. Every model must carry a server-list dialog
 * with a context set, because both the image loader and the click handler reach through it.
 */
package ixveto.com.socksip.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import ixveto.com.socksip.ui.AlertAds;
import ixveto.com.socksip.ui.DialogProgress;
import ixveto.william.revssl.R;

public class serversAdapter extends RecyclerView.Adapter<serversAdapter.ViewHolder>{

    /**
     * Holds the four views of one row, looked up once when the row is created so that binding only
     * has to set their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView txtLocation;
        public TextView txtExpiration;
        public CardView cardServer;
        public ImageView imgFlag;

        public ViewHolder(View itemview){
            super(itemview);

            txtLocation   = itemview.findViewById(R.id.txtlocation);
            txtExpiration = itemview.findViewById(R.id.txtexpiration);
            cardServer    = itemview.findViewById(R.id.cardServer);
            imgFlag       = itemview.findViewById(R.id.imgFlag);
        }

    }

    /**
     * The list is kept by reference, not copied, so later changes to it appear only after the
     * adapter is told of them.
     */
    private List<modelServer> mServers;
    // One image loader for every row and list, so its threads and cache are made only once.
    private static Picasso picasso;

    public serversAdapter(List<modelServer> mServers)
    {
        this.mServers = mServers;
    }

    @Override
    public serversAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Inflating with the parent but with attachToRoot false gives the row the RecyclerView's
        // layout parameters while leaving the attaching to the RecyclerView.
        Context mContext = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);

        /**
         * Generate the layout for a recyclerView
         */
        View view = inflater.inflate(R.layout.alertserverscontent, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        // The model for this position supplies the text, the flag address and the dialog whose
        // context is used below.
        final modelServer modelS = mServers.get(position);

        /**
         * Filling the layout data
         */
        viewHolder.txtLocation.setText(modelS.location);

        // The memory cache is skipped, so the flag is loaded again each time a row is rebound.
        if (picasso == null) picasso = new Picasso.Builder(modelS.alertServers.ctx.getApplicationContext()).build();
        // The shared static loader is built on the application context, not the dialog's, so it
        // does not hold on to a dialog after that dialog closes.
        picasso.load(modelS.Flag).memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.imgFlag);

        viewHolder.txtExpiration.setText(modelS.expiration);

        /**
         * Listener to Clicks
         */

        viewHolder.cardServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The ad dialog gets this server's key and is handed to the progress dialog, which
                // execute() starts once the server list is closed.
                AlertAds alertAds = new AlertAds(modelS.alertServers.ctx, modelS.key);
                DialogProgress myDialog = new DialogProgress(modelS.alertServers.ctx, alertAds);
                myDialog.setMessage("Hello, an ad is loading to see the password and IP address, sorry for the inconvenience we hope you understand. and thanks for supporting us");
                // Closing the list dialog here means one tap leaves only the progress dialog on
                // screen.
                modelS.alertServers.mAlertServers.dismiss();

                myDialog.execute();
            }
        });

    }

    @Override
    public int getItemCount()
    {
        // The row count follows the list's current size, so an empty list shows no rows.
        return mServers.size();
    }

}
