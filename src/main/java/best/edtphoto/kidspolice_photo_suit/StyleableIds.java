package best.edtphoto.kidspolice_photo_suit;

/**
 * Attribute arrays for the custom views, read by index. Android requires each array to be
 * ascending by id; res/values/attrs.xml keeps them so.
 */
public class StyleableIds {

    // Best_Photo_RatioView: 0 aspect ratio, 1 enabled, 2 measure mode.
    public static final int[] styleableIdsLowerZ = {
            R.attr.rvaAspectRatio, R.attr.rvbEnabled, R.attr.rvcMeasureMode};

    // Best_Photo_ZoomView: 0 double tap, 1 fling, 2 bounce, 3 pan, 4 animation duration,
    // 5 double tap zoom, 6 rotate, 7 scale, 8 max zoom, 9 min zoom.
    public static final int[] styleableIdsUpperA = {
            R.attr.zvaDoubleTapEnabled, R.attr.zvbFlingEnabled, R.attr.zvcBounceEnabled,
            R.attr.zvdPanEnabled, R.attr.zveAnimationDuration, R.attr.zvfDoubleTapZoom,
            R.attr.zvgRotateEnabled, R.attr.zvhScaleEnabled, R.attr.zviMaxZoom, R.attr.zvjMinZoom};
}
