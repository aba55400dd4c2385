package unnamed;

final class Layout {
    /**
     * x, y, width and height of the dialogs' content, of the menu's score box and of each menu button.
     */
    public static final int[] dialogArea = new int[]{12, 50, 220, 235};
    public static final int[] scoreBox = new int[]{136, 134, 97, 32};
    public static final int[][] buttonRects = new int[][]{{8, 7, 69, 39}, {80, 7, 81, 39}, {164, 7, 68, 39}, {8, 52, 107, 29}, {8, 87, 107, 27}, {120, 52, 112, 29}, {120, 87, 112, 27}};
}
