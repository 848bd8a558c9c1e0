/*
 * Lists every file in the textture asset folder as a rounded texture thumbnail and reports taps to
 * a TextureListener. The file list is read once in the constructor, and getItemCount and each bind
 * index that same array. Each bind sizes the tile, with a height that depends on the platform
 * version, sets the highlight from the static selectedPosition, and starts a Glide load from an
 * asset URI. This class only reads selectedPosition.
 */
package calvofen.bkm.neonlighteffects.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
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
import calvofen.bkm.neonlighteffects.listener.TextureListener;

public class ShaderAdapter
  extends RecyclerView.Adapter
{
  /**
   * Starts at -1, so no tile is highlighted until the field is set; static, so shared across
   * instances.
   */
  public static int selectedPosition = -1;
  Context context;
  TextureListener listener;
  /**
   * File names in the order AssetManager.list returns them, filled once and not refreshed
   * afterwards.
   */
  String[] textures;
  
  public ShaderAdapter(Context ctx, TextureListener textureListener)
  {
    context = ctx;
    listener = textureListener;
    try
    {
      // Any exception from listing is printed and not rethrown.
      textures = ctx.getAssets().list("textture");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public int getItemCount()
  {
    return textures.length;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindTexture((ShaderHolder)holder, position);
  }
  
  public void bindTexture(ShaderHolder holder, final int position)
  {
    BitmapUtils.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    BitmapUtils.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    RelativeLayout.LayoutParams params;
    // Thumbnail height is adjusted for a few API levels
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
    {
      // Tested first, so API 27 gets height 152 regardless of the other checks.
      params = new RelativeLayout.LayoutParams(BitmapUtils.scale(188), BitmapUtils.scale(152));
    }
    else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT)
    {
      // Every level other than 27, 24 and 19 lands here with height 156; 24 and 19 fall through to
      // 145.
      params = new RelativeLayout.LayoutParams(BitmapUtils.scale(188), BitmapUtils.scale(156));
    }
    else
    {
      params = new RelativeLayout.LayoutParams(BitmapUtils.scale(188), BitmapUtils.scale(145));
    }
    params.setMargins(BitmapUtils.scale(15), 0, BitmapUtils.scale(15), 0);
    holder.container.setLayoutParams(params);
    holder.roundImage.setCornerRadius(BitmapUtils.scale(14));
    holder.roundImage.setScaleType(ImageView.ScaleType.FIT_XY);
    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
    // Both branches reset the overlay and the frame so a recycled holder does not keep another
    // row's highlight.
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
      Uri uri = Uri.parse("file:///android_asset/textture/" + textures[position]);
      Glide.with(context).load(uri).into(holder.roundImage);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Only the rounded image takes taps, so a tap elsewhere on the tile is not reported; a null
    // listener ignores taps.
    holder.roundImage.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (listener != null) {
          listener.onTextureSelected(position);
        }
      }
    });
  }
  
  public ShaderHolder createHolder(ViewGroup parent, int viewType)
  {
    return new ShaderHolder(LayoutInflater.from(context).inflate(R.layout.calvofen_shader_items, parent, false));
  }
  
  public class ShaderHolder
    extends RecyclerView.ViewHolder
  {
    RelativeLayout container;
    public ImageView image;
    public RoundedImageView roundImage;
    
    public ShaderHolder(View view)
    {
      super(view);
      container = view.findViewById(R.id.lay_resource_bg);
      image = view.findViewById(R.id.img);
      roundImage = view.findViewById(R.id.shader_img);
    }
  }
}
