/*
 * Binds saved creation paths into grid tiles sized from the screen width and hands the tapped path
 * to the share/delete screen through static fields in BitmapUtils.
 */
package calvofen.bkm.neonlighteffects.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import calvofen.bkm.neonlighteffects.CALVOFEN_ShareDeleteActivity;
import calvofen.bkm.neonlighteffects.R;
import calvofen.bkm.neonlighteffects.helper.BitmapUtils;
import calvofen.bkm.neonlighteffects.model.CreationItem;

import java.util.ArrayList;

/**
 * Grid of saved creations. Each tile loads its CreationItem path with Glide and opens
 * CALVOFEN_ShareDeleteActivity when tapped.
 */
public class CreationsAdapter
  extends RecyclerView.Adapter
{
  Context context;
  ArrayList<CreationItem> items;
  
  public CreationsAdapter(Context ctx, ArrayList<CreationItem> itemList)
  {
    context = ctx;
    items = itemList;
  }
  
  @Override
  public int getItemCount()
  {
    return items.size();
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindCreation((CreationsHolder)holder, position);
  }
  
  public void bindCreation(final CreationsHolder holder, int position)
  {
    int width = context.getResources().getDisplayMetrics().widthPixels;
    // Sizes scale with screen width against a 1080-pixel reference; the multiply runs before the
    // integer divide, so at 720 px the tile is 304 by 318 and at 1080 px it is 456 by 478.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width * 456 / 1080, width * 478 / 1080);
    holder.image.setLayoutParams(layoutParams);
    final CreationItem item = items.get(position);
    String path = item.getPath();
    // Glide loads asynchronously and cancels any earlier request on this ImageView, so a recycled
    // tile does not end up showing the previous creation.
    Glide.with(context).load(path).into(holder.image);
    holder.image.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Both static fields are written before startActivity, so they already hold this item's
        // values when the next screen starts.
        BitmapUtils.launchSource = 1;
        BitmapUtils.imagePath = item.getPath();
        // No new-task flag is added, so context must be an Activity for this call to start the
        // screen.
        context.startActivity(new Intent(context, CALVOFEN_ShareDeleteActivity.class));
      }
    });
  }
  
  public CreationsHolder createHolder(ViewGroup parent, int viewType)
  {
    // attachToRoot is false because RecyclerView attaches the view itself; parent still supplies
    // the layout params.
    return new CreationsHolder(LayoutInflater.from(context).inflate(R.layout.calvofen_creations_items, parent, false));
  }
  
  public class CreationsHolder
    extends RecyclerView.ViewHolder
  {
    ImageView image;
    
    public CreationsHolder(View view)
    {
      super(view);
      image = view.findViewById(R.id.img);
    }
  }
}
