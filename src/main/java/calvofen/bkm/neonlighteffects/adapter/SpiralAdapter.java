/*
 * Binds effect thumbnail names into rounded, fixed-size tiles loaded through the shared Universal
 * Image Loader, highlighting the row at the static selectedPosition. Unlike the listener-based
 * adapters, the tap handler assigns selectedPosition itself and rebinds every row, so the
 * highlight follows the last tap. Both the context and the selection are static, so every instance
 * shares them and the selection survives building a new adapter.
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

import calvofen.bkm.neonlighteffects.CALVOFEN_Spiral_Activity;
import calvofen.bkm.neonlighteffects.R;
import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import java.util.ArrayList;

/**
 * Effect thumbnails from the "effect" asset folder. A tap selects the effect in the hosting
 * CALVOFEN_Spiral_Activity.
 */
public class SpiralAdapter
  extends RecyclerView.Adapter
{
  /**
   * Replaced by each constructor call; binds and the activity cast in the tap handler both use
   * whichever context was set last.
   */
  static Context context;
  public static int selectedPosition = -1;
  ArrayList<String> images;
  
  public SpiralAdapter(Context ctx, ArrayList<String> imageList)
  {
    context = ctx;
    images = imageList;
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
    bindSpiral((SpiralHolder)holder, position);
  }
  
  public void bindSpiral(SpiralHolder holder, final int position)
  {
    DisplayImageOptions options = new DisplayImageOptions.Builder().build();
    // Screen size is stored in BitmapUtils before the scale calls below.
    BitmapUtils.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    BitmapUtils.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BitmapUtils.scale(188), BitmapUtils.scale(158));
    params.setMargins(BitmapUtils.scale(15), 0, BitmapUtils.scale(15), 0);
    holder.container.setLayoutParams(params);
    holder.roundImage.setCornerRadius(BitmapUtils.scale(13));
    // An entry such as e.png resolves to effect/e.png in the assets; the load is asynchronous and
    // needs the shared ImageLoader to be initialised.
    ImageLoader.getInstance().displayImage("assets://effect/" + images.get(position), holder.roundImage, options);
    // Scale type applies when the image is drawn, so setting it after the load starts still
    // stretches the result to fill the tile.
    holder.roundImage.setScaleType(ImageView.ScaleType.FIT_XY);
    // Both branches reset overlay and frame, since a recycled holder may carry the other state.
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
    // The click handler casts context to CALVOFEN_Spiral_Activity, so this adapter must be built
    // with that activity. The activity is called before selectedPosition changes, so during the
    // callback the field still holds the previous choice.
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ((CALVOFEN_Spiral_Activity)context).onEffectSelected(position);
        selectedPosition = position;
        // A full rebind is needed so the previously highlighted row is redrawn with the frame as
        // well as the new one getting the overlay.
        notifyDataSetChanged();
      }
    });
  }
  
  public SpiralHolder createHolder(ViewGroup parent, int viewType)
  {
    return new SpiralHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calvofen_bg_adapter, parent, false));
  }
  
  public static class SpiralHolder
    extends RecyclerView.ViewHolder
  {
    RelativeLayout container;
    public ImageView image;
    public RoundedImageView roundImage;
    
    public SpiralHolder(View view)
    {
      super(view);
      container = view.findViewById(R.id.lay_resource_bg);
      image = view.findViewById(R.id.img);
      roundImage = view.findViewById(R.id.round_img);
    }
  }
}
