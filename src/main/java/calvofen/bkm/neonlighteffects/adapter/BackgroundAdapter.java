/*
 * Lists background images from the app's bg asset folder as fixed-size rounded thumbnails and
 * reports a tapped row to a BackgroundListener by position. Each bind stores the screen size in
 * BitmapUtils, sizes the tile, starts an asynchronous load through the shared Universal Image
 * Loader instance, and draws either the pressed overlay or the box frame depending on the static
 * selectedPosition. This class only reads selectedPosition, so the highlight moves only when that
 * field is assigned elsewhere and the list is rebound.
 */
package calvofen.bkm.neonlighteffects.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import calvofen.bkm.neonlighteffects.R;
import calvofen.bkm.neonlighteffects.helper.BitmapUtils;
import calvofen.bkm.neonlighteffects.listener.BackgroundListener;

import java.util.ArrayList;

public class BackgroundAdapter
  extends RecyclerView.Adapter
{
  /**
   * Static, so every instance shares the context passed to the most recent constructor call; each
   * bind reads it for display metrics.
   */
  static Context context;
  /**
   * Starts at -1, which matches no row, so nothing is highlighted until the field is set; being
   * static, the value outlives any single adapter.
   */
  public static int selectedPosition = -1;
  ArrayList<String> images;
  BackgroundListener listener;
  
  public BackgroundAdapter(Context ctx, ArrayList<String> imageList, BackgroundListener backgroundListener)
  {
    context = ctx;
    images = imageList;
    listener = backgroundListener;
  }
  
  @Override
  public int getItemCount()
  {
    return images.size();
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindBackground((BackgroundHolder)holder, position);
  }
  
  public void bindBackground(final BackgroundHolder holder, final int position)
  {
    DisplayImageOptions options = new DisplayImageOptions.Builder().build();
    // The screen size is written into BitmapUtils before any scale call in this method.
    BitmapUtils.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    BitmapUtils.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BitmapUtils.scale(188), BitmapUtils.scale(158));
    params.setMargins(BitmapUtils.scale(15), 0, BitmapUtils.scale(15), 0);
    holder.container.setLayoutParams(params);
    holder.roundImage.setCornerRadius(BitmapUtils.scale(14));
    holder.roundImage.setScaleType(ImageView.ScaleType.FIT_XY);
    // Loads asynchronously from the assets bg folder, so a list entry such as x.png resolves to
    // bg/x.png; the shared ImageLoader must already be initialised with a configuration.
    ImageLoader.getInstance().displayImage("assets://bg/" + images.get(position), holder.roundImage, options);
    // Both branches set both the overlay and the frame, because a recycled holder may still carry
    // the other state from an earlier position.
    if (selectedPosition == position)
    {
      holder.image.setImageResource(R.drawable.thumb_press);
      holder.container.setBackgroundResource(0);
    }
    else
    {
      holder.container.setBackgroundResource(R.drawable.stic_box);
      holder.image.setImageResource(0);
    }
    // position is captured when the row is bound, so the listener receives that index; with a null
    // listener a tap does nothing.
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (listener != null) {
          listener.onBackgroundSelected(position);
        }
      }
    });
  }
  
  public BackgroundHolder createHolder(ViewGroup parent, int viewType)
  {
    return new BackgroundHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calvofen_bg_adapter, parent, false));
  }
  
  public static class BackgroundHolder
    extends RecyclerView.ViewHolder
  {
    RelativeLayout container;
    public ImageView image;
    public RoundedImageView roundImage;
    
    public BackgroundHolder(View view)
    {
      super(view);
      container = view.findViewById(R.id.lay_resource_bg);
      image = view.findViewById(R.id.img);
      roundImage = view.findViewById(R.id.round_img);
    }
  }
}
