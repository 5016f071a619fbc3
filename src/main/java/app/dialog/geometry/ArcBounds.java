package app.dialog.geometry;

/**
 * The two points CircleGeometry pairs for one angular step. Each point is given as y then x,
 * the order in which CircleGeometry computes them (y from the height, x from the view size).
 */
public class ArcBounds {
    public final int startY;
    public final int startX;
    public final int endY;
    public final int endX;

    public ArcBounds(int startY, int startX, int endY, int endX) {
        this.startY = startY;
        this.startX = startX;
        this.endY = endY;
        this.endX = endX;
    }
}
