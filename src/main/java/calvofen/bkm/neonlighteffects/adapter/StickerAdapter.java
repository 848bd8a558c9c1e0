/*
 * Shows sticker images from the sticker asset folder as framed tiles with a large corner radius
 * and reports the tapped index through SpiralSelectListener.onStickerSelected. Each bind stores
 * the screen size in BitmapUtils, sizes the tile, starts an asynchronous load through the shared
 * Universal Image Loader and draws either the pressed overlay or the frame from the static
 * selectedPosition, which this class only reads.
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
import calvofen.bkm.neonlighteffects.listener.SpiralSelectListener;

import java.util.ArrayList;

public class StickerAdapter
  extends RecyclerView.Adapter
{
  /**
   * Static, so each constructor call replaces it for every instance; binds read it for display
   * metrics.
   */
  static Context context;
  /**
   * Starts at -1, so no sticker is highlighted until the field is set elsewhere.
   */
  public static int selectedPosition = -1;
  ArrayList<String> stickers;
  SpiralSelectListener listener;
  
  public StickerAdapter(Context ctx, ArrayList<String> stickerList, SpiralSelectListener selectListener)
  {
    context = ctx;
    stickers = stickerList;
    listener = selectListener;
  }
  
  @Override
  public int getItemCount()
  {
    return stickers.size();
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindSticker((StickerHolder)holder, position);
  }
  
  public void bindSticker(StickerHolder holder, final int position)
  {
    DisplayImageOptions options = new DisplayImageOptions.Builder().build();
    BitmapUtils.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    BitmapUtils.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    // Height is 156 here against 158 in the background and effect tiles, with the same 188 width
    // and 15 side margins.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BitmapUtils.scale(188), BitmapUtils.scale(156));
    params.setMargins(BitmapUtils.scale(15), 0, BitmapUtils.scale(15), 0);
    holder.container.setLayoutParams(params);
    // Radius 55 in scaled units, far above the 13 to 15 used by the other tiles.
    holder.roundImage.setCornerRadius(BitmapUtils.scale(55));
    // An entry such as s.png resolves to sticker/s.png in the assets; no scale type is set here,
    // so the layout's one applies.
    ImageLoader.getInstance().displayImage("assets://sticker/" + stickers.get(position), holder.roundImage, options);
    // Both branches reset overlay and frame so a recycled holder does not keep another row's
    // highlight.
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
    // The listener receives the position bound here; a null listener makes taps do nothing.
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (listener != null) {
          listener.onStickerSelected(position);
        }
      }
    });
  }
  
  public StickerHolder createHolder(ViewGroup parent, int viewType)
  {
    return new StickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calvofen_bg_adapter, parent, false));
  }
  
  public static class StickerHolder
    extends RecyclerView.ViewHolder
  {
    RelativeLayout container;
    public ImageView image;
    public RoundedImageView roundImage;
    
    public StickerHolder(View view)
    {
      super(view);
      container = view.findViewById(R.id.lay_resource_bg);
      image = view.findViewById(R.id.img);
      roundImage = view.findViewById(R.id.round_img);
    }
  }
}
