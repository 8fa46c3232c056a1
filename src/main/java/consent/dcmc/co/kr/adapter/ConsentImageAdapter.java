/*
 * Shows consent page images in a RecyclerView, one zoomable `PhotoView` per item. Picasso loads
 * each image from a server URL built out of the item's image path and file name.
 */
package consent.dcmc.co.kr.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.model.ConsentImageList;

import java.util.ArrayList;

public class ConsentImageAdapter extends RecyclerView.Adapter<ConsentImageAdapter.ViewHolder> {

    private static final String TAG = "ConsentImageAdapter";

    private Context context;
    /**
     * Held by reference; the adapter keeps no copy.
     */
    private ArrayList<ConsentImageList> arrayList;

    public ConsentImageAdapter(Context context, ArrayList<ConsentImageList> arrayList) {
        this.context             = context;
        this.arrayList           = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @NonNull
    @Override
    public ConsentImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.consent_image_list_item, parent, false);
        ViewHolder vh =new ViewHolder(view);

        vh.ivConsent = view.findViewById(R.id.ivConsent);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ConsentImageAdapter.ViewHolder holder, int position) {
        ConsentImageList imageList  = arrayList.get(position);
        // The path and file name are joined under the server root with a slash; for example, path
        // "img/a" and name "p1.jpg" give ".../img/a/p1.jpg".
        String url                  = "https://eform.example:8091/" + imageList.getImagePath() + "/" + imageList.getImageFileName();

        // Picasso loads the image asynchronously and cancels any earlier request for the same
        // view, so a recycled holder shows only the latest item.
        Picasso.get().load(url).into(holder.ivConsent);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The image view supports pinch zoom on each page.
         */
        public PhotoView ivConsent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
