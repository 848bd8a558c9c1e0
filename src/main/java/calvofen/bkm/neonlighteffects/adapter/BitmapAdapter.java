/*
 * Shows filter previews from a caller-supplied list of bitmaps as rounded, fixed-size tiles, one
 * of them highlighted. The highlight comes from the static selectedPosition, which starts at 0 so
 * the first tile is marked before any tap. Holders are created non-recyclable, so each row keeps
 * its own inflated view.
 */
package calvofen.bkm.neonlighteffects.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import calvofen.bkm.neonlighteffects.CALVOFEN_Spiral_Activity;
import calvofen.bkm.neonlighteffects.R;
import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import java.util.ArrayList;

/**
 * Filter previews held as ready-made bitmaps. A tap forwards the index to
 * CALVOFEN_Spiral_Activity.onFilterSelected.
 */
public class BitmapAdapter
  extends RecyclerView.Adapter
{
  /**
   * Shared by every instance and kept when a new adapter is built; it is compared with bound
   * positions, so only a value below bitmaps.size() marks a row.
   */
  public static int selectedPosition = 0;
  Context context;
  ArrayList<Bitmap> bitmaps;
  
  public BitmapAdapter(Context ctx, ArrayList<Bitmap> bitmapList)
  {
    context = ctx;
    bitmaps = bitmapList;
  }
  
  @Override
  public int getItemCount()
  {
    return bitmaps.size();
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindBitmap((BitmapHolder)holder, position);
  }
  
  public void bindBitmap(final BitmapHolder bitmapHolder, final int position)
  {
    // Screen size goes into BitmapUtils before the scale calls that size the tile and its margins.
    BitmapUtils.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    BitmapUtils.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BitmapUtils.scale(188), BitmapUtils.scale(158));
    params.setMargins(BitmapUtils.scale(15), 0, BitmapUtils.scale(15), 0);
    bitmapHolder.container.setLayoutParams(params);
    
    bitmapHolder.roundImage.setCornerRadius(BitmapUtils.scale(13));
    
    // The bitmap is shown as given, with no scaling here, so it must not be recycled while the
    // list can still display it.
    bitmapHolder.roundImage.setImageBitmap(bitmaps.get(position));
    // Both branches reset both the overlay and the frame so a rebound row never keeps the previous
    // highlight state.
    if (selectedPosition == position)
    {
      bitmapHolder.image.setImageResource(R.drawable.thumb_press);
      bitmapHolder.container.setBackgroundResource(0);
    }
    else
    {
      bitmapHolder.container.setBackgroundResource(R.drawable.stic_box);
      bitmapHolder.image.setImageResource(0);
    }
    // Requires context to be a CALVOFEN_Spiral_Activity. The activity is called before
    // selectedPosition is updated, and then all rows are rebound to move the highlight.
    bitmapHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ((CALVOFEN_Spiral_Activity)context).onFilterSelected(position);
        selectedPosition = position;
        notifyDataSetChanged();
      }
    });
  }
  
  public BitmapHolder createHolder(ViewGroup parent, int viewType)
  {
    BitmapHolder myViewHolder = new BitmapHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calvofen_bg_adapter, parent, false));
    // With recycling off, a holder that scrolls out is discarded rather than rebound to another
    // position, and rows that come back get freshly inflated views.
    myViewHolder.setIsRecyclable(false);
    return myViewHolder;
  }
  
  public static class BitmapHolder
    extends RecyclerView.ViewHolder
  {
    RelativeLayout container;
    public ImageView image;
    public RoundedImageView roundImage;
    
    public BitmapHolder(View view)
    {
      super(view);
      container = view.findViewById(R.id.lay_resource_bg);
      image = view.findViewById(R.id.img);
      roundImage = view.findViewById(R.id.round_img);
    }
  }
}
