/*
 * Shows one tile per path in a list it shares with the caller, decoding each file into the tile's
 * ImageView through a file: URI. A tap on a tile goes to the optional FrameSelectListener with the
 * holder's current adapter position. The listener field is read at click time, so a listener set
 * after the tiles exist still receives taps.
 */
package com.belveto.videotoimagegrabber.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belveto.videotoimagegrabber.FrameSelectListener;
import com.belveto.videotoimagegrabber.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows each captured frame file's image. The list is shared with the caller, which changes it and
 * notifies this adapter.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

    private final Context context;
    private final ArrayList<String> framePaths;
    /**
     * Null until setOnFrameSelectListener is called, and taps are ignored while it is null.
     */
    private FrameSelectListener frameSelectListener;

    public FrameAdapter(Context context, ArrayList<String> framePaths) {
        this.context = context;
        this.framePaths = framePaths;
    }

    public void setOnFrameSelectListener(FrameSelectListener frameSelectListener) {
        this.frameSelectListener = frameSelectListener;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameHolder(LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        // setImageURI decodes the file on the calling thread each time a tile is bound, so the
        // image always reflects the file's current contents.
        holder.frameImage.setImageURI(Uri.fromFile(new File(framePaths.get(position))));
    }

    @Override
    public int getItemCount() {
        return framePaths.size();
    }

    class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView frameImage;

        FrameHolder(View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.frame_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (frameSelectListener != null) {
                        // The position is looked up at click time rather than fixed at bind time,
                        // so tiles shifted by items added at the front still report their own
                        // index. It can be NO_POSITION (-1) just after a removal.
                        frameSelectListener.onFrameSelected(getAdapterPosition());
                    }
                }
            });
        }
    }
}
