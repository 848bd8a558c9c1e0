/*
 * A single callback taking an int position, named onBackgroundSelected.
 */
package calvofen.bkm.neonlighteffects.listener;

public interface BackgroundListener {
    void onBackgroundSelected(int position);
}
