/*
 * A single callback taking an int position, named onSpiralSelected.
 */
package calvofen.bkm.neonlighteffects.listener;

public interface BackgroundSelectListener {
    void onSpiralSelected(int position);
}
