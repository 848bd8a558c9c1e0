/*
 * Builds the rows of a font picker list: each row shows a fixed sample phrase rendered in one font
 * file from the assets Fonts folder. The row whose index equals the static selectedPosition gets
 * the accent colour and a visible check icon. Divider and icon sizes scale with screen width
 * against a 1080-pixel reference.
 */
package calvofen.bkm.neonlighteffects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calvofen.bkm.neonlighteffects.R;

import java.util.ArrayList;

public class FontAdapter
  extends BaseAdapter
{
  Context context;
  public ArrayList<String> fonts;
  /**
   * Starts at -1, so no row is marked until it is set; being static, it is shared across
   * instances.
   */
  public static int selectedPosition = -1;
  
  public FontAdapter(ArrayList fontList, Context ctx)
  {
    fonts = fontList;
    context = ctx;
  }
  
  @Override
  public int getCount()
  {
    return fonts.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    // No item object or id is exposed; rows are identified only by their position in fonts.
    return null;
  }
  
  @Override
  public long getItemId(int position)
  {
    return 0L;
  }
  
  @Override
  public View getView(int position, 
  						View convertView, ViewGroup parent)
  {
    // A new row is inflated on every call and convertView is not read, so each row starts from the
    // layout's defaults.
    View view = LayoutInflater.from(context)
    		.inflate(R.layout.calvofen_custom_dialog_layout, parent, false);
    TextView text_fonts = view.findViewById(R.id.text_fonts);
    ImageView line = view.findViewById(R.id.line);
    ImageView ic_done = view.findViewById(R.id.ic_done);
    
    int width = context.getResources().getDisplayMetrics().widthPixels;
    // Integer division truncates: at 1080 px wide the divider is 740 by 4, at 720 px it is 493 by
    // 2.
    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(width * 740 / 1080, width * 4 / 1080);
    lineParams.gravity = Gravity.CENTER;
    
    lineParams.setMargins(0, width * 7 / 1080, 0, 0);
    line.setLayoutParams(lineParams);
    
    LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(width * 90 / 1080, width * 90 / 1080);
    ic_done.setLayoutParams(doneParams);
    // The selected row uses the txt_color resource; every other row is black with the check icon
    // hidden but still taking space.
    if (selectedPosition == position)
    {
    	text_fonts.setTextColor(context.getResources().getColor(R.color.txt_color));
      ic_done.setVisibility(View.VISIBLE);
    }
    else
    {
    	text_fonts.setTextColor(Color.BLACK);
      ic_done.setVisibility(View.INVISIBLE);
    }
    String fontFile = fonts.get(position);
    text_fonts.setText("YOUR TEXT GOES HERE");
    // The asset path is Fonts/ plus the list entry, so entries must be file names relative to that
    // folder; createFromAsset throws if the file is missing.
    text_fonts.setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/" + fontFile));
    return view;
  }
}
