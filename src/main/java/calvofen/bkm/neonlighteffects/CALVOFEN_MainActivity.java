package calvofen.bkm.neonlighteffects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import calvofen.bkm.neonlighteffects.helper.BitmapScaler;
import calvofen.bkm.neonlighteffects.helper.BitmapUtils;
import calvofen.bkm.neonlighteffects.helper.MediaUtils;

/**
 * Source chooser. The picked or captured image is held in the shared sourceBitmap, which the crop,
 * camera and spiral screens read and write.
 */
public class CALVOFEN_MainActivity extends AppCompatActivity {
    public static Bitmap sourceBitmap;
    Context context;
    ImageView galleryButton, cameraButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.calvofen_activity_main);
        context = this;
        galleryButton = findViewById(R.id.gallery);
        cameraButton = findViewById(R.id.camera);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 is the gallery pick; its answer arrives in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, CALVOFEN_Custom_Camera_Activity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop stays on this screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1 && data != null) {
            BitmapUtils.imageUri = data.getData();
            BitmapUtils.imagePath = BitmapUtils.getPath(context, BitmapUtils.imageUri);
            sourceBitmap = BitmapScaler.loadBitmap(BitmapUtils.imagePath);
            startActivityForResult(new Intent(context, CALVOFEN_CropActivity.class), 121);
        } else if (requestCode == 121) {
            // As after a capture, the editor opens only if the crop left a bitmap.
            if (sourceBitmap != null) {
                startActivity(new Intent(context, CALVOFEN_Spiral_Activity.class));
            } else {
                MediaUtils.showMessage(context, "Image Issue");
            }
        }
    }
}
