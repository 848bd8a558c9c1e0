/*
 * Shows each file of the spiral_icon asset folder as a rounded icon tile and passes taps to a
 * BackgroundSelectListener through onSpiralSelected. The file list is read once in the constructor
 * and both the item count and each bind index it. The highlight follows the static
 * selectedPosition, which this class reads but does not assign.
 */
package calvofen.bkm.neonlighteffects.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import calvofen.bkm.neonlighteffects.R;
import calvofen.bkm.neonlighteffects.helper.BitmapUtils;
import calvofen.bkm.neonlighteffects.listener.BackgroundSelectListener;

public class SpiralIconAdapter
  extends RecyclerView.Adapter
{
  /**
   * Has no initialiser, so it starts at 0 and the first icon is highlighted until another value is
   * assigned; static, so shared across instances.
   */
  public static int selectedPosition;
  Context context;
  BackgroundSelectListener listener;
  /**
   * Asset file names in the order AssetManager.list returns them.
   */
  String[] strings;
  
  public SpiralIconAdapter(Context ctx, BackgroundSelectListener selectListener)
  {
    context = ctx;
    listener = selectListener;
    try
    {
      // Any exception from listing is printed and not rethrown.
      strings = ctx.getAssets().list("spiral_icon");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public int getItemCount()
  {
    return strings.length;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindIcon((SpiralIconHolder)holder, position);
  }
  
  public void bindIcon(SpiralIconHolder holder, final int position)
  {
    // Same scaled 188 by 158 tile and 15 side margins as the background and effect tiles, with
    // corner radius 15.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BitmapUtils.scale(188), BitmapUtils.scale(158));
    layoutParams.setMargins(BitmapUtils.scale(15), 0, BitmapUtils.scale(15), 0);
    holder.container.setLayoutParams(layoutParams);
    holder.roundImage.setCornerRadius(BitmapUtils.scale(15));
    // Both branches set both the overlay and the frame so a recycled holder loses the previous
    // row's state.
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
    try
    {
      Uri uri = Uri.parse("file:///android_asset/spiral_icon/" + strings[position]);
      Glide.with(context).load(uri).into(holder.roundImage);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // A tap anywhere on the row sends the index bound here; with a null listener nothing happens.
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (listener != null) {
          listener.onSpiralSelected(position);
        }
      }
    });
  }
  
  public SpiralIconHolder createHolder(ViewGroup parent, int viewType)
  {
    // Inflates with the adapter's context and attachToRoot false, leaving RecyclerView to attach
    // the view.
    return new SpiralIconHolder(LayoutInflater.from(context).inflate(R.layout.calvofen_icon_item, parent, false));
  }
  
  public class SpiralIconHolder
    extends RecyclerView.ViewHolder
  {
    RelativeLayout container;
    ImageView image;
    public RoundedImageView roundImage;
    
    public SpiralIconHolder(View view)
    {
      super(view);
      container = view.findViewById(R.id.lay_resource_bg);
      image = view.findViewById(R.id.img);
      roundImage = view.findViewById(R.id.round_img);
    }
  }
}
