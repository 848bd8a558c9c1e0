/*
 * A single callback taking an int position, named onTextureSelected.
 */
package calvofen.bkm.neonlighteffects.listener;

public interface TextureListener {
    void onTextureSelected(int position);
}
