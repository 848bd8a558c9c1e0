/*
 * A single callback taking an int index, named onStickerSelected.
 */
package calvofen.bkm.neonlighteffects.listener;

public interface SpiralSelectListener {
    void onStickerSelected(int index);
}
